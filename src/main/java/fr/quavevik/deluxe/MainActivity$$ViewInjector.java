/*
 * Binds the eight views of MainActivity's layout to its fields by looking each one up by resource
 * id and casting it to the field's widget type. ButterKnife reaches this class through the
 * target's class name plus the $$ViewInjector suffix when MainActivity.onCreate calls
 * ButterKnife.inject. That call must come after setContentView, because the lookups search the
 * layout that is already set.
 */
package fr.quavevik.deluxe;

import android.view.View;

import butterknife.ButterKnife;

import fr.quavevik.R;

public class MainActivity$$ViewInjector {
    /**
     * Each findRequiredView call fails with the quoted field description if its id is missing from
     * the source, so a layout without any one of these ids stops the injection.
     */
    public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rbMode1, "field 'rbMode1'");
        target.rbMode1 = (android.widget.RadioButton) view;
        view = finder.findRequiredView(source, R.id.rbMode2, "field 'rbMode2'");
        target.rbMode2 = (android.widget.RadioButton) view;
        view = finder.findRequiredView(source, R.id.rbPlusDeRythmes, "field 'rbPlusDeRythmes'");
        target.rbPlusDeRythmes = (android.widget.RadioButton) view;
        view = finder.findRequiredView(source, R.id.ivOn, "field 'ivOn'");
        target.ivOn = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.ivOff, "field 'ivOff'");
        target.ivOff = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.ivBackground, "field 'ivBackground'");
        target.ivBackground = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.tvBulle, "field 'tvBulle'");
        target.tvBulle = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.main_ad, "field 'mAdView'");
        target.mAdView = (android.widget.ImageView) view;
    }

    /**
     * Sets every field that inject filled back to null, so the activity no longer holds the views.
     */
    public static void reset(MainActivity target) {
        target.rbMode1 = null;
        target.rbMode2 = null;
        target.rbPlusDeRythmes = null;
        target.ivOn = null;
        target.ivOff = null;
        target.ivBackground = null;
        target.tvBulle = null;
        target.mAdView = null;
    }
}
