/*
 * Holds one speed-limit rule, filled from a mutable builder, and decides whether it applies at a
 * given speed and time. The rule applies when the speed lies in the inclusive range from the lower
 * to the upper limit and the time falls inside any of the paired start and end windows. starts and
 * ends are read by the same index.
 */
package com.rentatec.navigator_select.util.speedlimit;

import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.nk.iface.NK_SpeedLimitDependency;
import com.rentatec.nk.iface.NK_Time;

public class SpeedLimitSchedule {
	private String name;
	private NK_SpeedLimitDependency dependency;
	private NK_Time[] starts;
	private NK_Time[] ends;
	private int lowerLimit;
	private int upperLimit;
	
	/**
	 * Package-private, so instances come from the builder. Values are read once, and later builder
	 * setters do not reach this object, but the start and end arrays are shared references.
	 */
	SpeedLimitSchedule( SpeedLimitScheduleBuilder builder) {
		name = builder.getName();
		dependency = builder.getDependency();
		starts = builder.getStarts();
		ends = builder.getEnds();
		lowerLimit = builder.getLowerLimit();
		upperLimit = builder.getUpperLimit();
	}
	
	public String getName() {
		return name;
	}
	
	public NK_SpeedLimitDependency getDependency() {
		return dependency;
	}

	/**
	 * Example: with limits 30 and 80, speed 29 or 81 returns false at once. Speed 50 is then
	 * checked against each window i, and it matches only when compareTimes returns -1 both for
	 * starts[i] against time and for time against ends[i]. An empty starts array gives false, and
	 * ends needs at least as many entries as starts.
	 */
	public boolean isActiveAt(int movementSpeed, NK_Time time) {
		boolean result = false;
		
		if (movementSpeed < lowerLimit || movementSpeed > upperLimit) {
			return result;
		}
		
		for (int i=0; i<starts.length; i++) {
			NK_Time starTime = starts[i];
			NK_Time endTime = ends[i];
			if ( (AltitudeConverter.compareTimes( starTime, time) == -1) && (AltitudeConverter.compareTimes( time, endTime) == -1) ) {
				result = true;
				break;
			}
		}
		
		return (result);
	}
	
	/**
	 * The setters do no checks. Unset limits stay 0, so a schedule built without them only matches
	 * speed 0, and unset arrays stay null.
	 */
	public static class SpeedLimitScheduleBuilder {
		private String name;
		private NK_SpeedLimitDependency dependency;
		private NK_Time[] starts;
		private NK_Time[] ends;
		private int lowerLimit;
		private int upperLimit;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}

		public NK_SpeedLimitDependency getDependency() {
			return dependency;
		}

		public void setDependency(NK_SpeedLimitDependency dependency) {
			this.dependency = dependency;
		}

		public NK_Time[] getStarts() {
			return starts;
		}

		public void setStarts(NK_Time[] starts) {
			this.starts = starts;
		}

		public NK_Time[] getEnds() {
			return ends;
		}

		public void setEnds(NK_Time[] ends) {
			this.ends = ends;
		}

		public int getLowerLimit() {
			return lowerLimit;
		}

		public void setLowerLimit(int lowerLimit) {
			this.lowerLimit = lowerLimit;
		}

		public int getUpperLimit() {
			return upperLimit;
		}

		public void setUpperLimit(int upperLimit) {
			this.upperLimit = upperLimit;
		}
	}
}
