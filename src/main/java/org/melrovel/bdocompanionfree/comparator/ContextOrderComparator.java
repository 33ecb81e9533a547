/*
 * Orders strings, lowest first, by the integer that BossTimerUtil.parseLevel derives from each one
 * using the stored context. Strings with equal levels compare as equal.
 */
package org.melrovel.bdocompanionfree.comparator;

import android.content.Context;

import java.util.Comparator;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;

public class ContextOrderComparator implements Comparator<String> {

    private final Context context;

    public ContextOrderComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(String a, String b) {
        int aIndex = BossTimerUtil.parseLevel(context, a);
        int bIndex = BossTimerUtil.parseLevel(context, b);

        // Uses a three-way comparison rather than aIndex - bIndex, which could overflow.
        return (aIndex < bIndex
                ? -1
                : (aIndex > bIndex
                ? 1
                : 0));
    }
}
