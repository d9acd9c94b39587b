/*
 * Holds an int handle for each of the library's menu resources as a public static final constant.
 * Every value shares the 0x7f0e high bits, and the entry index rises from 0x0000 to 0x0019 in
 * declaration order. Callers pass these values to Android menu inflation.
 */
package epic.mychart.android.library;

public final class R$menu {
	/**
	 * Private so the class can never be instantiated; it serves only as a namespace for the
	 * constants.
	 */
	private R$menu() {
	}

	public static final int wp_careteam_providerlist_filter_menu = 0x7f0e0000;

	public static final int wp_compose = 0x7f0e0001;

	public static final int wp_education_book_menu = 0x7f0e0002;

	public static final int wp_education_web_menu = 0x7f0e0003;

	public static final int wp_gft_sync = 0x7f0e0004;

	public static final int wp_login_menu_options = 0x7f0e0005;

	public static final int wp_main = 0x7f0e0006;

	public static final int wp_medications = 0x7f0e0007;

	public static final int wp_message_body = 0x7f0e0008;

	public static final int wp_mychart_close = 0x7f0e0009;

	public static final int wp_mychart_finishlater = 0x7f0e000a;

	public static final int wp_mychart_now_close_menu = 0x7f0e000b;

	public static final int wp_personalize = 0x7f0e000c;

	public static final int wp_post_login = 0x7f0e000d;

	public static final int wp_preferences = 0x7f0e000e;

	public static final int wp_preferred_providers = 0x7f0e000f;

	public static final int wp_save_option = 0x7f0e0010;

	public static final int wp_switch_organizations = 0x7f0e0011;

	public static final int wp_tmh_add_flowsheet_readings = 0x7f0e0012;

	public static final int wp_todo_filter = 0x7f0e0013;

	public static final int wp_web_server_list = 0x7f0e0014;

	public static final int wp_web_view_back = 0x7f0e0015;

	public static final int wp_web_view_close = 0x7f0e0016;

	public static final int wp_web_view_finish_later = 0x7f0e0017;

	public static final int wp_web_view_help = 0x7f0e0018;

	/**
	 * These are compile-time constants, so they are inlined into every class that reads them, and
	 * a changed number only reaches those callers once they are recompiled.
	 */
	public static final int wp_web_view_home = 0x7f0e0019;
}
