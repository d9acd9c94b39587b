/*
 * Maps the app's XML resource names to integer IDs under type byte 0x15, with indices assigned
 * from zero in name order.
 */
package nl.ixrelor.mijnRadboud;

public final class R$xml {
    private R$xml() {
    }

    public static final int image_share_filepaths = 0x7f150000;

    public static final int standalone_badge = 0x7f150001;

    public static final int standalone_badge_gravity_bottom_end = 0x7f150002;

    public static final int standalone_badge_gravity_bottom_start = 0x7f150003;

    public static final int standalone_badge_gravity_top_start = 0x7f150004;

    public static final int standalone_badge_offset = 0x7f150005;

    /**
     * Entry 0x0006 of type 0x15 in package 0x7f packs to 0x7f150006.
     */
    public static final int wp_network_security_config = 0x7f150006;

    public static final int wp_preferences = 0x7f150007;

    public static final int wp_provider_paths = 0x7f150008;
}
