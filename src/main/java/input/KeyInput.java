/*
 * Maps device key codes to left and right soft keys, accepting extra codes on a few named
 * platforms.
 */
package input;

import galtavan.GaltaVan;

public final class KeyInput {
    // key letter tables, built here but not kept
    static {
        String[] keyLetters = {" 0", ".,'?!1", "ABCÄÅ2", "DEF3", "GHI4", "JKL5", "MNOÖ6", "PQRS7", "TUV8", "WXYZ9"};
        String[] digitKeys = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    }

    public KeyInput() {
        super();
    }

    /**
     * Compares the lowercased platform name against three model names.
     */
    private static boolean isSupportedModel() {
        if (GaltaVan.platform.toLowerCase().equals("s65") || GaltaVan.platform.toLowerCase().equals("cx75") || GaltaVan.platform.toLowerCase().equals("m75")) {
            return true;
        }
        return false;
    }

    public static boolean isLeftSoftKey(final int keycode) {
        // -6 is the left soft key on every platform; on the listed models -1 also counts.
        if (keycode == -6 || (isSupportedModel() && keycode == -1)) {
            return true;
        }
        return false;
    }

    public static boolean isRightSoftKey(final int keycode) {
        // Same rule for the right soft key: -7 everywhere, plus -4 on those models.
        if (keycode == -7 || (isSupportedModel() && keycode == -4)) {
            return true;
        }
        return false;
    }
}
