package org.melrovel.bdocompanionfree;

import android.content.Context;

/**
 * All about boss names
 */
public class BossNames {

    /**
     * Names of bosses **in english**. It is used as a key in data files.
     */
    public static final String[] bossNames = {
            "Karanda",
            "Kutum",
            "Nouver",
            "Kzarka",
            "Quint",
            "Muraka",
            "Offin",
            "Vell",
            "Garmoth"
    };

    /**
     * Retrieve translations of boss names
     */
    public static String getBossName(Context context, int bossId) {
        // Ids follow the order of bossNames: 0 is Karanda, up to 8 for Garmoth. Reordering the
        // array means reordering these cases. Every id not matched by a case, including negatives
        // and values above 8, gets the Garmoth string.
        int resId;
        switch (bossId) {
            case 0: resId = R.string.karanda; break;
            case 1: resId = R.string.kutum; break;
            case 2: resId = R.string.nouver; break;
            case 3: resId = R.string.kzarka; break;
            case 4: resId = R.string.quint; break;
            case 5: resId = R.string.muraka; break;
            case 6: resId = R.string.offin; break;
            case 7: resId = R.string.vell; break;
            default: resId = R.string.garmoth; break;
        }
        return context.getString(resId);
    }

}
