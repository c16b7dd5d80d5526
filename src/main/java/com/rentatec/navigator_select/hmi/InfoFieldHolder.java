/*
 * Drives one tappable info field that cycles through display modes and remembers the chosen mode
 * as an ordinal in the default SharedPreferences under prefKey. Construction binds the views, then
 * refresh loads the stored mode and renders it, and each tap advances to the next mode, redraws
 * and saves. Every render pulls text, icon, colour and visibility from an InfoFieldDataSource and
 * switches between a generic layout, with primary and secondary rows, and a weather layout. With a
 * null container every view operation does nothing, the mode is still kept in memory, and no click
 * handling or persistence takes place.
 */
package com.rentatec.navigator_select.hmi;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

class InfoFieldHolder {

	/**
	 * Ordinals are stored in preferences and next() steps by ordinal, so reordering or inserting
	 * constants changes what saved selections mean.
	 */
	public enum InfoFieldMode {
		EstimatedTimeOfArrival,
		DistanceToDestination,
		CurrentSpeed,
		EstimatedDuration,
		/**
		 * When the weather field is hidden, the cycle wraps here to EstimatedTimeOfArrival and
		 * skips WeatherAtDestination.
		 */
		CurrentElevation {
			@Override
			public InfoFieldMode next() {
				return NaviApp.isWeatherFieldHidden() ? EstimatedTimeOfArrival : super.next();
			}
		},
		/**
		 * As the last constant it must override next(), because the default would index one past
		 * the end of values().
		 */
		WeatherAtDestination {
			@Override
			public InfoFieldMode next() {
				return EstimatedTimeOfArrival;
			}
		};

		public InfoFieldMode next() {
			// For example, DistanceToDestination (ordinal 1) advances to CurrentSpeed (ordinal 2).
			return values()[ordinal() + 1];
		}
	}

	/**
	 * Each callback receives the holder, so one source can serve several fields and tell them
	 * apart through getMode().
	 */
	interface InfoFieldDataSource {
		String getPrimaryText( InfoFieldHolder fieldHolder );
		String getSecondaryText( InfoFieldHolder fieldHolder );
		Drawable getIcon( InfoFieldHolder fieldHolder );
		boolean isSecondaryVisible( InfoFieldHolder fieldHolder );
		int getPrimaryTextColor(InfoFieldHolder fieldHolder);
		boolean canChangeMode( InfoFieldHolder fieldHolder );
		boolean isWeatherAvailable( InfoFieldHolder fieldHolder );
	}

	private InfoFieldDataSource dataSource;
	private View container;
	/**
	 * Pixel size of the secondary text as inflated, kept so it can be restored after the motorbike
	 * profile enlarges it.
	 */
	float textSize;
	private ImageView primaryIcon;
	private TextView primaryText;
	private View secondaryContainer;
	private ImageView secondaryIcon;
	private TextView secondaryText;
	private InfoFieldMode mode;
	private String prefKey;
	private View genericContainer;
	private View weatherContainer;
	private ImageView weatherIcon;
	private TextView temperatureText;
	private View weatherFlag;
	private View weatherNotAvailable;

	public InfoFieldHolder( InfoFieldDataSource dataSource, InfoFieldMode mode, View container, String prefKey ) {
		init( dataSource, mode, container, prefKey );
	}

	private void init( InfoFieldDataSource dataSource, InfoFieldMode mode, View container, String prefKey ) {
		this.dataSource = dataSource;
		this.prefKey = prefKey;
		if( null != container ) {
			this.container = container;
			// The layout must contain all of these ids, because each lookup result is dereferenced
			// without a null check.
			this.genericContainer = container.findViewById( R.id.info_field_container_generic );
			this.primaryIcon = (ImageView) genericContainer.findViewById( R.id.info_field_icon_primary );
			this.primaryText = (TextView) genericContainer.findViewById( R.id.info_field_text_primary );
			this.secondaryContainer = genericContainer.findViewById( R.id.info_field_container_secondary );
			this.secondaryIcon = (ImageView) genericContainer.findViewById( R.id.info_field_icon_secondary );
			this.secondaryText = (TextView) genericContainer.findViewById( R.id.info_field_text_secondary );
			textSize = secondaryText.getTextSize();
			this.weatherContainer = container.findViewById( R.id.info_field_container_weather );
			this.weatherIcon = (ImageView) weatherContainer.findViewById( R.id.info_field_icon_weather );
			this.temperatureText = (TextView) weatherContainer.findViewById( R.id.info_field_text_temperature );
			this.weatherNotAvailable = weatherContainer.findViewById( R.id.info_field_container_weather_not_available );
			this.weatherFlag = weatherContainer.findViewById( R.id.info_field_icon_weather_flag );
		}
		this.mode = mode;
		// refresh replaces the mode argument with any stored value, and saveMode then writes it
		// back, so the first run stores the default.
		refresh();
		saveMode();
		if( null != container ) {
			final InfoFieldHolder holder = this;
			container.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					// Taps are ignored while the data source forbids a change or the app blocks
					// interaction.
					if( !dataSource.canChangeMode( holder ) || NaviApp.isInteractionBlocked() )
						return;
					// Despite its name, this advances to the next mode and redraws the field.
					updatePrimaryText();
					saveMode();
				}
			} );
		}
	}

	public void refresh() {
		loadMode();
		setMode( mode );
	}

	private void saveMode() {
		if( null != container ) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( container.getContext() );
			SharedPreferences.Editor e = prefs.edit();
			e.putInt( prefKey, mode.ordinal() );
			// apply() writes asynchronously, so the file update may complete after this method
			// returns.
			e.apply();
		}
	}

	private void loadMode() {
		if( null != container ) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( container.getContext() );
			// The current mode is the default when nothing is stored; the stored ordinal indexes
			// values() directly, so it must fit the current enum order.
			mode = InfoFieldMode.values()[ prefs.getInt( prefKey, mode.ordinal() ) ];
		}
	}

	private void setPrimaryText( String text ) {
		if( null != container ) {
			primaryText.setText( text );
			// Both layouts get the same text; updateWeatherVisibility decides which of them is
			// shown.
			temperatureText.setText( text );
		}
	}

	private void setPrimaryTextColor( int color ) {
		if( null != container ) {
			primaryText.setTextColor( color );
			temperatureText.setTextColor( color );
		}
	}

	private void setSecondaryText( String text ) {
		if( null != container ) {
			secondaryText.setText( text );
		}
	}

	private void setIcons( Drawable icon ) {
		if( null != container ) {
			primaryIcon.setImageDrawable( icon );
			secondaryIcon.setImageDrawable( icon );
			// One drawable goes to all three icon views, and visibility then decides which of them
			// appear.
			weatherIcon.setImageDrawable( icon );
			refreshIcons();
		}
	}

	public void updateIconVisibility() {
		if( null != container ) {
			// The motorbike profile hides both generic icons whatever the mode.
			if( VehicleProfile.VehicleType.MOTORBIKE == NaviApp.getVehicleProfileType() ) {
				hideIcons();
			} else {
				if( InfoFieldMode.WeatherAtDestination == mode ) {
					primaryIcon.setVisibility( View.VISIBLE );
					secondaryIcon.setVisibility( View.VISIBLE );
				} else if( dataSource.isSecondaryVisible( this ) ) {
					primaryIcon.setVisibility( View.GONE );
					secondaryIcon.setVisibility( View.VISIBLE );
				} else {
					primaryIcon.setVisibility( View.VISIBLE );
					secondaryIcon.setVisibility( View.GONE );
				}
			}
		}
	}

	public void hideIcons() {
		if( null != container ) {
			primaryIcon.setVisibility( View.GONE );
			secondaryIcon.setVisibility( View.GONE );
		}
	}

	public void show() {
		if( null != container ) {
			container.setVisibility( View.VISIBLE );
		}
	}

	public void hide() {
		if( null != container ) {
			container.setVisibility( View.GONE );
		}
	}

	public void updatePrimaryText() {
		if( null  != container ) {
			// Without a container the mode does not advance.
			setMode( mode.next() );
		}
	}

	public void setMode( InfoFieldMode mode ) {
		this.mode = mode;
		refreshContent();
	}

	public InfoFieldMode getMode() {
		return mode;
	}

	public void refreshIcons() {
		updateIconVisibility();
	}

	private void updateWeatherVisibility() {
		if( null != container ) {
			if( InfoFieldMode.WeatherAtDestination == mode ) {
				genericContainer.setVisibility( View.GONE );
				weatherContainer.setVisibility( View.VISIBLE );
				if( dataSource.isWeatherAvailable( this ) ) {
					weatherIcon.setVisibility( View.VISIBLE );
					temperatureText.setVisibility( View.VISIBLE );
					weatherFlag.setVisibility( View.VISIBLE );
					weatherNotAvailable.setVisibility( View.GONE );
				} else {
					weatherIcon.setVisibility( View.GONE );
					temperatureText.setVisibility( View.GONE );
					weatherFlag.setVisibility( View.GONE );
					weatherNotAvailable.setVisibility( View.VISIBLE );
				}
			} else {
				genericContainer.setVisibility( View.VISIBLE );
				weatherContainer.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * The layout is switched first so that the icons, texts and colour are applied to the
	 * container that will be visible.
	 */
	public void refreshContent() {
		if( null != container ) {
			updateWeatherVisibility();
			setIcons( dataSource.getIcon( this ) );
			if( dataSource.isSecondaryVisible( this ) ) {
				secondaryContainer.setVisibility( View.VISIBLE );
				setPrimaryText( dataSource.getPrimaryText( this ) );
				setSecondaryText( dataSource.getSecondaryText( this ) );
				// Called only when the secondary row is visible, so the size follows the current
				// vehicle profile.
				updateSecondaryTextSize();
			} else {
				secondaryContainer.setVisibility( View.GONE );
				setPrimaryText( dataSource.getPrimaryText( this ) );
			}
			setPrimaryTextColor( dataSource.getPrimaryTextColor( this ) );
		}
	}

	private void updateSecondaryTextSize() {
		if( null != container ) {
			if( VehicleProfile.VehicleType.MOTORBIKE == NaviApp.getVehicleProfileType() ) {
				float newSize = primaryText.getTextSize();
				// On a motorbike the secondary text matches the primary size; otherwise it returns
				// to the size captured in init.
				secondaryText.setTextSize( TypedValue.COMPLEX_UNIT_PX, newSize );
			} else {
				secondaryText.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
			}
		}
	}

}
