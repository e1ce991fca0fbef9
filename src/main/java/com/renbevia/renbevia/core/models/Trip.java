/*
 * Maps a trip to both a database table (through the @DatabaseField annotations) and JSON (through
 * @SerializedName). Dates are kept as the server's ISO 8601 strings and parsed only when asked
 * for, into transient Date fields. A static holder remembers the selected trip. sortTrips fixes
 * the display order. The cache methods find this trip's offline folder through CacheableWebView so
 * they can check it, date it or delete it.
 */
package com.renbevia.renbevia.core.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.database.AsyncRuntimeExceptionDao;
import com.renbevia.renbevia.core.database.DatabaseManager;
import com.renbevia.renbevia.core.database.DatabaseResource;
import com.renbevia.renbevia.core.utilities.DateUtility;
import com.renbevia.renbevia.core.utilities.FileUtility;
import com.renbevia.renbevia.core.utilities.TraveLog;
import com.renbevia.renbevia.core.web.CacheableWebView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Trip model
 */
@DatabaseTable(tableName = "Trip")
public class Trip extends DatabaseResource<Trip, Long> {

	/** Trip column names */
	public static class Columns {
		/**
		 * Column names for the annotations below; several fields repeat these values as string
		 * literals, so a rename must change both places.
		 */
		public static final String
				BRAND_LOGO_URL = "brand_logo_url",
				BRAND_STYLE_SHEET_URL = "brand_style_sheet_url",
				CANCELED = "canceled",
				DATE_END = "date_end",
				DATE_START = "date_start",
				TRIP_ID = "trip_id",
				NAME = "name",
				LOGO_URL = "logo_url",
				HOST_ID = "host_id",
				ACTIVE = "active",
				IS_PRO = "is_pro",
				IS_GUEST = "is_guest",
				OPEN_INVITE_CODE = "open_invite_code",
				IS_OPEN_INVITE = "is_open_invite",
				CREATED_ON = "created_on",
				SELECTED_ON = "selected_on",
				VERIFICATION_KEY = "verification_key",
				TRIP_CONFIGURATION_ID = "trip_configuration_id",
				USER_FOREIGN = "user_foreign";
	}

	/**
	 * Returns the DAO keyed by trip id; User.createTrip uses it to load a trip after a refresh.
	 */
	public static AsyncRuntimeExceptionDao<Trip, Long> getDao() {
		return DatabaseManager.getBaseDao(Trip.class, Long.class);
	}

	// region Trip data
	// savable
	@SerializedName("id")
	@DatabaseField(id = true, columnName = Columns.TRIP_ID)
	public long tripId;

	/**
	 * Foreign key to the owning user; User.updateTrips sets it on every received trip, which is
	 * what places the trip in that user's trips collection.
	 */
	@DatabaseField(columnName = Columns.USER_FOREIGN, foreign = true)
	public User user;

	@DatabaseField(columnName = Columns.BRAND_LOGO_URL)
	public String brandLogoUrl;

	@DatabaseField(columnName = Columns.BRAND_STYLE_SHEET_URL)
	public String brandStyleSheetUrl;

	@DatabaseField(columnName = Columns.CANCELED)
    public boolean canceled;

	@DatabaseField(columnName = Columns.DATE_END)
	@SerializedName("dateEnd")
	public String dateEndString;

	private transient Date dateEnd;

	@DatabaseField(columnName = Columns.DATE_START)
	@SerializedName("dateStart")
	public String dateStartString;

	private transient Date dateStart;

	@DatabaseField(columnName = Columns.LOGO_URL)
	public String logoUrl;

	@DatabaseField(columnName = Columns.NAME)
	public String name;

	@DatabaseField(columnName = Columns.HOST_ID)
	public long hostId;

	@DatabaseField(columnName = "active")
	public boolean active;

	@DatabaseField(columnName = "is_pro")
	public boolean isPro;

	@DatabaseField(columnName = "is_guest")
	public boolean isGuest;

	@DatabaseField(columnName = "open_invite_code")
	public String openInviteCode;

	@DatabaseField(columnName = "is_open_invite")
	public boolean isOpenInvite;

	@DatabaseField(columnName = "created_on")
	@SerializedName("createdOn")
	public String createdOnString;

	private transient Date createdOn;

	@DatabaseField(columnName = "selected_on")
	@SerializedName("selectedOn")
	public String selectedOnString;

	private transient Date selectedOn;

	@DatabaseField(columnName = "verification_key")
	public long verificationKey;

	@DatabaseField(columnName = "trip_configuration_id")
	public String tripConfigurationId;

	//endregion

	private static Trip mCurrentTrip = null;

	/**
	 * Sorts trips with non-canceled trips first, then newest to oldest
	 */
	public static void sortTrips(List<Trip> trips) {
		// Canceled trips go after active ones. Within the same state, later createdOn comes first,
		// and trips with no createdOn come before dated ones. Example: A active created at time 2,
		// B active created at time 1, C canceled gives A, B, C.
		Collections.sort(trips, new Comparator<Trip>() {
			@Override
			public int compare(Trip trip1, Trip trip2) {
				if ( !trip1.canceled && trip2.canceled) {
					return -1;
				} else if (trip1.canceled && !trip2.canceled) {
					return 1;
				} else if (trip1.getCreatedOnDate() != null) {
					// compareTo is negated so the later date sorts first; returning 1 when only
					// trip2 is undated places trip2 ahead.
					return trip2.getCreatedOnDate() == null
							? 1
							: trip1.getCreatedOnDate().compareTo(trip2.getCreatedOnDate()) * -1;
				} else {
					// Two trips without a created date are equal.
					return trip2.getCreatedOnDate() == null ? 0 : -1;
				}
			}
		});
	}

	public static Trip getCurrentTrip() {
		return mCurrentTrip;
	}

	public static void setCurrentTrip(Trip mCurrentTrip) {
		Trip.mCurrentTrip = mCurrentTrip;
	}

	public static long getCurrentTripId() {
		// Gives 0 when no trip is selected.
		return mCurrentTrip != null ? mCurrentTrip.tripId : 0;
	}

	public String getTripPhotoUrl() {
		// Falls back to a default image under the base URL only when logoUrl is null; an empty
		// string is returned unchanged.
		return logoUrl == null ? Constants.getBaseUrl() + "Content/app/images/Trip-image.jpg" : logoUrl;
	}

	public Date getCreatedOnDate() {
		// Parses once and caches the result; while the cached value is null, each call parses the
		// string again. The other three date getters work the same way.
		if (createdOn == null) {
			createdOn = DateUtility.iso8601StringToDate(createdOnString);
		}
		return createdOn;
	}

	public Date getSelectedOnDate() {
		if (selectedOn == null) {
			selectedOn = DateUtility.iso8601StringToDate(selectedOnString);
		}
		return selectedOn;
	}

	public Date getDateStart() {
		if (dateStart == null) {
			dateStart = DateUtility.iso8601StringToDate(dateStartString);
		}
		return dateStart;
	}

	public Date getDateEnd() {
		if (dateEnd == null) {
			dateEnd = DateUtility.iso8601StringToDate(dateEndString);
		}
		return dateEnd;
	}

	/**
	 * Deletes this trip's cached data from our cache folder, or the whole cache
	 * when the current user has no offline trip
	 *
	 * @param deleteAll unused
	 */
	public void deleteTrip(boolean deleteAll) {
		String cachePath;
		// Needs a current user. When that user has no trip with a readable cache folder, the whole
		// cache root is removed instead of only this trip's folder.
		if (User.getCurrentUser().getFirstOfflineTrip() == null) {
			cachePath = CacheableWebView.getCachePathRoot().toString();
			TraveLog.v("Deleting entire offline cache");
		} else {
			cachePath = CacheableWebView.getCachePathForTrip(tripId).toString();
			TraveLog.v("Deleting offline cache for " + tripId);
		}
		FileUtility.deleteRecursively(new File(cachePath));
	}

	/**
	 * Whether this trip is cached to the device
	 */
	public boolean isOffline() {
		String cachePath = CacheableWebView.getCachePathForTrip(tripId).toString();
		// A folder that does not exist gives false, so only a present, readable cache counts as
		// offline.
		return new File(cachePath).canRead();
	}

	/**
	 * Gets the last time this was synced
	 */
	public Date getLastSyncDate() {
		String cachePath = CacheableWebView.getCachePathForTrip(tripId).toString();
		File cacheDirectory = new File(cachePath);
		// Uses the lastModified value from FileUtility's stats for this trip's cache folder, read
		// as epoch milliseconds.
		return new Date(FileUtility.dirStats(cacheDirectory).lastModified);
	}
}
