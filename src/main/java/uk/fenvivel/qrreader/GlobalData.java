/*
 * Holds state shared across screens. Static values are set at startup and read anywhere.
 * Per-application settings and reload queues are reached through the Application instance.
 * appContext is set in onCreate, so getAppContext returns null before the application is created.
 * getItems and getFavoriteItems hand out the live lists, so a caller that changes them changes
 * what every other screen sees.
 */
package uk.fenvivel.qrreader;

import android.app.Application;
import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

import uk.fenvivel.qrreader.parser.VersionedState;

/**
 * Application state shared by the screens. The density values are static and read once by
 * StartActivity; items and favoriteItems queue reload markers for the history and favourites tabs.
 */
public class GlobalData extends Application {

	public enum EntryAction { NEED_RELOAD }

	private static Context appContext;
	/**
	 * -1 until StartActivity reads the screen density.
	 */
	private static int zoom = -1;
	/**
	 * Starts at (0,0) until setFocusPoint replaces it.
	 */
	private static PointF focusPoint = new PointF();

	private String currency = "USD";
	private boolean cameraEnabled = false;
	/**
	 * Queues of VersionedState that the history and favourites tabs act on. This class only
	 * appends to them, through addItem and addFavorite.
	 */
	private ArrayList<VersionedState> items = new ArrayList<VersionedState>();
	private ArrayList<VersionedState> favoriteItems = new ArrayList<VersionedState>();

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static int getZoom() {
		return zoom;
	}

	public static void setZoom(int zoom) {
		GlobalData.zoom = zoom;
	}

	public static PointF getFocusPoint() {
		return focusPoint;
	}

	public static void setFocusPoint(PointF focusPoint) {
		GlobalData.focusPoint = focusPoint;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Nothing in the app turns sorting on.
	 */
	public boolean isSortEnabled() {
		return false;
	}

	public boolean isCameraEnabled() {
		return cameraEnabled;
	}

	public void setCameraEnabled(boolean cameraEnabled) {
		this.cameraEnabled = cameraEnabled;
	}

	public ArrayList<VersionedState> getItems() {
		return items;
	}

	public ArrayList<VersionedState> getFavoriteItems() {
		return favoriteItems;
	}

	public void addItem(VersionedState state) {
		items.add(state);
	}

	public void addFavorite(VersionedState state) {
		favoriteItems.add(state);
	}
}
