/*
 * Maps a user to a database table and to JSON, and keeps the logged-in user in a static field.
 * login fetches a user with a token on a background thread, saves it as the only logged-in row,
 * then waits for its trips before resolving. updateTrips and updateUser each allow one request in
 * flight: callers arriving during it get the same pending deferred, which is cleared once the
 * request ends. logout undoes the login state and opens the login screen. The promises these
 * methods return deliver results on the UI thread.
 */
package com.renbevia.renbevia.core.models;

import android.content.Context;
import android.content.Intent;

import br.com.zbra.androidlinq.Linq;
import br.com.zbra.androidlinq.delegate.Selector;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.database.AsyncRuntimeExceptionDao;
import com.renbevia.renbevia.core.database.DatabaseManager;
import com.renbevia.renbevia.core.database.DatabaseResource;
import com.renbevia.renbevia.core.events.FinishActivitiesEvent;
import com.renbevia.renbevia.core.events.TripsUpdatedEvent;
import com.renbevia.renbevia.core.events.UserUpdatedEvent;
import com.renbevia.renbevia.core.models.ApiResponses.CreateTripResponse;
import com.renbevia.renbevia.core.models.ApiResponses.TripsResponse;
import com.renbevia.renbevia.core.models.ApiResponses.UserResponse;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;
import com.renbevia.renbevia.core.utilities.pushnotifications.PushNotificationUtility;
import com.renbevia.renbevia.core.web.Cacheable;
import com.renbevia.renbevia.core.web.RenbeviaHttpClient;
import com.renbevia.renbevia.core.web.RenbeviaWebView;
import com.renbevia.renbevia.login.LoginActivity;

import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.android.AndroidExecutionScope;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "User")
public class User extends DatabaseResource<User, Long> {

	/**
	 * logoutAllUsers builds its raw SQL from IS_LOGGED_IN, so that name must match the real
	 * column.
	 */
	public static class Columns {
		public static final String
				TOKEN = "token",
				TRIPS_FOREIGN = "trips_foreign",
				USER_ID = "user_id",
				USERNAME = "username",
				FULL_NAME = "full_name",
				IS_GUEST = "is_guest",
				IS_REGISTERED = "is_registered",
				IS_LOGGED_IN = "is_logged_in",
				IMAGE_URL = "image_url",
				IS_EMAIL_CONFIRMED = "is_email_confirmed",
				HAS_LEAD = "has_lead",
				RECENTLY_VIEWED_TRIP_ID = "recently_viewed_trip_id",
				HAS_MENTIONED = "has_mentioned",
				DISABLE_ACTIVITY_EMAILS = "disable_activity_emails";
	}

	public static AsyncRuntimeExceptionDao<User, Long> getDao() {
		return DatabaseManager.getBaseDao(User.class, Long.class);
	}

	/**
	 * Trips whose USER_FOREIGN points at this user; it may be null, and getSortedTrips and
	 * updateTrips both allow for that.
	 */
	@ForeignCollectionField(columnName = Columns.TRIPS_FOREIGN)
	public ForeignCollection<Trip> trips;

	@SerializedName("id")
	@DatabaseField(id = true, columnName = Columns.USER_ID)
	public long userId;

	@DatabaseField(columnName = Columns.FULL_NAME)
	public String fullName;

	@DatabaseField(columnName = Columns.USERNAME)
	public String username;

	@DatabaseField(columnName = Columns.IMAGE_URL)
	public String imageUrl;

	@DatabaseField(columnName = Columns.TOKEN)
	public String token;

	@DatabaseField(columnName = Columns.IS_GUEST)
	public boolean isGuest;

	@DatabaseField(columnName = Columns.IS_REGISTERED)
	public boolean isRegistered;

	@DatabaseField(columnName = Columns.IS_LOGGED_IN)
	public boolean isLoggedIn;

	@DatabaseField(columnName = Columns.IS_EMAIL_CONFIRMED)
	public boolean isEmailConfirmed;

	@DatabaseField(columnName = Columns.HAS_LEAD)
	public boolean hasLead;

	@DatabaseField(columnName = Columns.RECENTLY_VIEWED_TRIP_ID)
	public long recentlyViewedTripId;

	@DatabaseField(columnName = Columns.HAS_MENTIONED)
	public boolean hasMentioned;

	@DatabaseField(columnName = Columns.DISABLE_ACTIVITY_EMAILS)
	public boolean disableActivityEmails;

	// singleton current user
	private static User mCurrentUser = null;

	public static User getCurrentUser() {
		return mCurrentUser;
	}

	public static void setCurrentUser(User mCurrentUser) {
		User.mCurrentUser = mCurrentUser;
	}

	public static long getCurrentUserId() {
		// Gives 0 when nobody is logged in.
		return mCurrentUser != null ? mCurrentUser.userId : 0;
	}

	public static void logout() {
		logout(false);
	}

	public static void logout(boolean disconnectedFromSocket) {
		// Activities are told to finish and the database flags are cleared before the current user
		// is dropped. The web view is reset and the push token is removed. The login screen opens
		// last.
		TraveLog.uploadLogFiles();

		de.greenrobot.event.EventBus.getDefault().post(new FinishActivitiesEvent());

		logoutAllUsers();
		setCurrentUser(null);
		RenbeviaWebView.getInstance().resetWebView();

		String registrationId = eu.inloop.easygcm.EasyGcm.getRegistrationId(TraveCation.getApplication());
		if (registrationId != null) {
			PushNotificationUtility.removeDeviceToken(registrationId);
		}

		Context context = TraveCation.getApplication();
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context; the
		// extra "accidental" carries disconnectedFromSocket.
		Intent intent = new Intent(context, LoginActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("accidental", disconnectedFromSocket);
		context.startActivity(intent);
	}

	/**
	 * Changes the current logged in user to not logged in for all users.
	 */
	static void logoutAllUsers() {
		// One raw statement sets is_logged_in to 0 on every row, this user's included.
		getDao().executeRawNoArgs("UPDATE User SET " + Columns.IS_LOGGED_IN + " = 0");
	}

	/**
	 * Retrieves a loggedInUser from a {@link java.lang.String} which is the token of the user
	 *
	 * @param token  token of user to retrieve
	 * @param userId The user's id
	 */
	public static Promise<User, Void, Void> login(final String token, final long userId) {
		final Deferred<User, Void, Void> deferred = new org.jdeferred.impl.DeferredObject<>();
		ThreadManager.runInBackground(new Runnable() {
			@Override
			public void run() {
				Map<String, String> customHeaders = new HashMap<>();
				customHeaders.put("X-AUTH", token);
				// A blocking request, which is fine on this background thread; it sends the passed
				// token in the X-AUTH header and is flagged as a login request.
				UserResponse userResponse = RenbeviaHttpClient.<UserResponse>getUser(userId)
						.setCustomHeaders(customHeaders)
						.setLoginRequest(true)
						.makeSyncRequest()
						.response;
				// A null response, or one without a user, ends the login without saving or changing
				// the current user.
				if (userResponse == null || userResponse.user == null) {
					deferred.reject(null);
				} else {
					User user = userResponse.user;
					// The passed token replaces whatever the response held, so the saved row
					// carries it.
					user.token = token;

					// Clearing every row before createOrUpdate leaves this user as the only row
					// marked logged in.
					User.logoutAllUsers();

					user.isLoggedIn = true;
					user.createOrUpdate();
					setCurrentUser(user);

					try {
						// Blocks until the trips request ends, so listeners see trips already
						// saved; an interrupt is only reported and the login still resolves.
						user.updateTrips().waitSafely();
					} catch (InterruptedException e) {
						TraveLog.reportException(e);
					}
					deferred.resolve(user);
				}
			}
		});
		return new AndroidDeferredObject<>(deferred.promise(), AndroidExecutionScope.UI);
	}

	/**
	 * Non-null only while a trips request is in flight; concurrent callers share it, and clearing
	 * it on completion lets the next call send a new request.
	 */
	Deferred<TripsResponse, VolleyError, Void> sharedTripsDeferred;

	public Promise<TripsResponse, VolleyError, Void> updateTrips() {
		// A repeat call during a request returns the pending deferred itself, not a UI-scoped
		// wrapper.
		if (sharedTripsDeferred != null) return sharedTripsDeferred;
		sharedTripsDeferred = new org.jdeferred.impl.DeferredObject<>();
		RenbeviaHttpClient.<TripsResponse>getTrips()
				.makeAsyncRequest(
						new Response.Listener<TripsResponse>() {
							@Override
							public void onResponse(TripsResponse response) {
								// Sorted in place before resolving, so both the promise and
								// TripsUpdatedEvent get display order.
								Trip.sortTrips(response.trips);
								sharedTripsDeferred.resolve(response);
								sharedTripsDeferred = null;

								de.greenrobot.event.EventBus.getDefault().post(new TripsUpdatedEvent(response.trips));
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								sharedTripsDeferred.reject(volleyError);
								sharedTripsDeferred = null;
							}
						},
						new Cacheable.Cacher<TripsResponse>() {
							@Override
							public void cache(TripsResponse response) {
								Map<Long, Trip> existingTrips = trips != null
										? Linq.stream(trips)
												.toMap(new Selector<Trip, Long>() {
													@Override
													public Long select(Trip trip) {
														return trip.tripId;
													}
												}, new Selector<Trip, Trip>() {
													@Override
													public Trip select(Trip trip) {
														return trip;
													}
												})
										: new HashMap<Long, Trip>(0);

								// attach each received trip to this user before saving
								for (Trip trip : response.trips) {
									// Setting user fills USER_FOREIGN, which links the trip into
									// this user's trips collection once saved.
									trip.user = User.this;
									if (existingTrips.get(trip.tripId) != null) {
									}
								}

								// All received trips are written in one batch before refresh() is
								// called on this user.
								DatabaseResource.batchCreateOrUpdate(Trip.class, response.trips);
								refresh();
							}
						},
						Cacheable.CachingThreadPolicy.BACKGROUND_THREAD_BEFORE_RETURN);
		return new AndroidDeferredObject<>(sharedTripsDeferred.promise(), AndroidExecutionScope.UI);
	}

	Deferred<User, VolleyError, Void> sharedUserDeferred;

	public Promise<User, VolleyError, Void> updateUser() {
		// Same sharing rule as updateTrips; an error or an empty reply also clears the deferred.
		if (sharedUserDeferred != null) return sharedUserDeferred;
		sharedUserDeferred = new org.jdeferred.impl.DeferredObject<>();
		RenbeviaHttpClient.<UserResponse>getUser(userId).makeAsyncRequest(new Response.Listener<UserResponse>() {
			@Override
			public void onResponse(UserResponse response) {
				// A reply without a user fails the shared request, so a later call sends a new one.
				if (response == null || response.user == null) {
					sharedUserDeferred.reject(null);
					sharedUserDeferred = null;
					return;
				}
				User user = response.user;
				// Only profile fields are copied; token, userId, isLoggedIn and isRegistered keep
				// their local values.
				fullName = user.fullName;
				imageUrl = user.imageUrl;
				username = user.username;
				isGuest = user.isGuest;
				hasLead = user.hasLead;
				isEmailConfirmed = user.isEmailConfirmed;
				disableActivityEmails = user.disableActivityEmails;
				hasMentioned = user.hasMentioned;
				recentlyViewedTripId = user.recentlyViewedTripId;

				// Saves the merged fields, then resolves with the server's user object, while the
				// event carries this instance.
				updateAsync();
				sharedUserDeferred.resolve(user);
				sharedUserDeferred = null;
				de.greenrobot.event.EventBus.getDefault().post(new UserUpdatedEvent(User.this));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				sharedUserDeferred.reject(error);
				sharedUserDeferred = null;
			}
		});
		return new AndroidDeferredObject<>(sharedUserDeferred.promise(), AndroidExecutionScope.UI);
	}

	public Promise<Trip, Void, Void> createTrip() {
		final Deferred<Trip, Void, Void> deferred = new org.jdeferred.impl.DeferredObject<>();
		ThreadManager.runInBackground(new Runnable() {
			@Override
			public void run() {
				// A null response rejects at once, before any trips refresh.
				CreateTripResponse response = RenbeviaHttpClient.<CreateTripResponse>createTrip().makeSyncRequest().response;
				if (response == null) {
					deferred.reject(null);
					return;
				}
				try {
					// wait until the trips have been refreshed from the server
					updateTrips().waitSafely();
				} catch (InterruptedException e) {
					// An interrupted wait is only reported; the steps below still run and may not
					// find the trip.
					TraveLog.reportException(e);
				}
				// Re-reads the current user, which may be a different instance from this one, or
				// null after a logout during the wait.
				User user = User.getCurrentUser();
				if (user == null) {
					deferred.reject(null);
					return;
				}

				// Marks the new trip as most recently viewed, then loads it from the table the
				// refresh wrote; if it is absent, the promise rejects.
				user.recentlyViewedTripId = response.tripId;
				user.update();
				Trip trip = Trip.getDao().queryForId(response.tripId);
				if (trip == null) {
					deferred.reject(null);
				} else {
					deferred.resolve(trip);
				}
			}
		});
		return new AndroidDeferredObject<>(deferred.promise(), AndroidExecutionScope.UI);
	}

	public List<Trip> getSortedTrips() {
		List<Trip> trips;
		if (this.trips == null) {
			trips = new ArrayList<>(0);
		} else {
			// Copies the foreign collection into a list so sorting never reorders the collection
			// itself; null gives an empty list.
			trips = new ArrayList<>(this.trips);
		}
		Trip.sortTrips(trips);
		return trips;
	}

	public Trip getFirstOfflineTrip() {
		// Walks trips in display order, so the first active, newest trip with a readable cache is
		// returned; null when none is cached.
		for (Trip trip : getSortedTrips()) {
			if (trip.isOffline()) {
				return trip;
			}
		}
		return null;
	}
}
