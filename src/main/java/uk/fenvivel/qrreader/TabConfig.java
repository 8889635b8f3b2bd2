/*
 * Parallel arrays describe the tabs: index i of tabNames, tabActivities, tabTitles and tabIcons
 * belongs to the same tab, so all four must keep the same order and length. History and favorites
 * share one activity class, and links lists three outside pages.
 */
package uk.fenvivel.qrreader;

public class TabConfig {
	public static final String[] links = { "http://www.exampleapps.example/more-apps.htm",
		 "http://www.facebook.com/pages/ExampleApps/100000000000000",
		 		"http://twitter.com/ExampleApps" };
	
	public static final String[] tabNames = {"history","favorites","creator","settings"};	
	
	public static final Object[] tabActivities = {
		TabQRCodesActivity.class,
		TabQRCodesActivity.class,
		CreatedQRCodesActivity.class,
		TabMoreActivity.class
	};
	
	public static final int[] tabTitles = {
		R.string.tab_history,
		R.string.tab_favorites,
		R.string.tab_creator,
		R.string.tab_more
	};
	
	public static final int[] tabIcons = {
		R.drawable.tab_history,
		R.drawable.tab_favorites,
		R.drawable.tab_creator,
		R.drawable.tab_settings
	};
}
