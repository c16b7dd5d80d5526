package com.rentatec.nk.iface;

/**
 * This class contains the definition of motorbike specific criteria.
 * 
 */

public class NK_Moto {

	/**
	 * Constructor.
	 * 
	 * @param curviness          Specifies the preference to be given to curvy roads.
	 * @param bending            Specifies the preference to be given to bending roads.
	 * @param ferry              Specifies the preference to be given to ferry routes.
	 * @param toll               Specifies the preference to be given to toll routes.
	 * @param roundTrip          Set if route should return to starting point.
	 * @param isCCW              Set if the round trip should be counter clockwise, unset if clockwise.
	 * @param honorTimeRestrictions Set if time restrictions should be honored.
	 */
	public NK_Moto(int curviness, int bending, int ferry, int toll, boolean roundTrip, boolean isCCW, boolean honorTimeRestrictions) {
		// Every value is stored as given, with no range check. No setter exists, so an instance
		// keeps these values for life.
		this.curviness = curviness;
		this.bending = bending;
		this.ferry = ferry;
		this.toll = toll;
		this.roundTrip = roundTrip;
		// isCCW is stored even when roundTrip is false; nothing here ties the two together.
		this.isCCW = isCCW;
		this.honorTimeRestrictions = honorTimeRestrictions;
	}
	
	/**
	 * Constructor.
	 * A preference of PREFERENCE_NORMAL is stored as 0, any other preference as 1.
	 * 
	 * @param curviness          Specifies the preference to be given to curvy roads.
	 * @param bending            Specifies the preference to be given to bending roads.
	 * @param ferryPreference    NK_Preference to be applied to ferry connections.
	 * @param tollPreference     NK_Preference to be applied to toll roads.
	 * @param roundTrip          Set if route should return to starting point.
	 * @param isCCW              Set if the round trip should be counter clockwise, unset if clockwise.
	 * @param honorTimeRestrictions Set if time restrictions should be honored.
	 */
	public NK_Moto(int curviness, int bending, NK_Preference ferryPreference, NK_Preference tollPreference, boolean roundTrip, boolean isCCW, boolean honorTimeRestrictions) {
		// PREFERENCE_AVOID and PREFERENCE_FORBID both become 1, so the two cannot be told apart
		// afterwards. A null preference also becomes 1, since it is not PREFERENCE_NORMAL.
		// Example: ferry NORMAL and toll FORBID give ferry 0 and toll 1. Built this way,
		// getFerry() and getToll() only return 0 or 1.
		this(curviness, bending, (ferryPreference == NK_Preference.PREFERENCE_NORMAL) ? 0 : 1, (tollPreference == NK_Preference.PREFERENCE_NORMAL) ? 0 : 1, roundTrip, isCCW, honorTimeRestrictions);
	}
	
	/**
	 * Constructor, same as above with the "honorTimeRestrictions" option set to true.
	 * 
	 * @param curviness          Specifies the preference to be given to curvy roads.
	 * @param bending            Specifies the preference to be given to bending roads.
	 * @param ferryPreference    NK_Preference to be applied to ferry connections.
	 * @param tollPreference     NK_Preference to be applied to toll roads.
	 * @param roundTrip          Set if route should return to starting point.
	 * @param isCCW              Set if the round trip should be counter clockwise, unset if clockwise.
	 */
	public NK_Moto(int curviness, int bending, NK_Preference ferryPreference, NK_Preference tollPreference, boolean roundTrip, boolean isCCW) {
		// Uses the same preference mapping as the constructor above, with honorTimeRestrictions
		// fixed to true.
		this(curviness, bending, (ferryPreference == NK_Preference.PREFERENCE_NORMAL) ? 0 : 1, (tollPreference == NK_Preference.PREFERENCE_NORMAL) ? 0 : 1, roundTrip, isCCW, true);
	}

	/**
	 * Constructor, same as the first one with the "honorTimeRestrictions" option set to true.
	 * 
	 * @param curviness          Specifies the preference to be given to curvy roads.
	 * @param bending            Specifies the preference to be given to bending roads.
	 * @param ferry              Specifies the preference to be given to ferry routes.
	 * @param toll               Specifies the preference to be given to toll routes.
	 * @param roundTrip          Set if route should return to starting point.
	 * @param isCCW              Set if the round trip should be counter clockwise, unset if clockwise.
	 */
	public NK_Moto(int curviness, int bending, int ferry, int toll, boolean roundTrip, boolean isCCW) {
		// Delegates to the full constructor so every field is assigned in one place;
		// honorTimeRestrictions defaults to true.
		this(curviness, bending, ferry, toll, roundTrip, isCCW, true);
	}

	/**
	 * Gets the "curviness" option.
	 */
	public int getCurviness() { return curviness; }

	/**
	 * Gets the "bending" option.
	 */
	public int getBending() { return bending; }
	
	/**
	 * Gets the "ferry" option.
	 */
	public int getFerry() { return ferry; }

	/**
	 * Gets the "toll" option.
	 */
	public int getToll() { return toll; }

	/**
	 * Gets the "roundTrip" option.
	 */
	public boolean wantsRoundTrip() { return roundTrip; }
	
	/**
	 * Gets the "isCCW" option.
	 */
	public boolean isCCW() { return isCCW; }
	
	/**
	 * Gets the "honorTimeRestrictions" option.
	 */
	public boolean doHonorTimeRestrictions() { return honorTimeRestrictions; }
	
	// Member data
	private int curviness;
	private int bending;
	private int ferry;
	private int toll;
	private boolean roundTrip;
	private boolean isCCW;
	private boolean honorTimeRestrictions;
}
