/*
 * Runs a vibration screen in which the user first picks a rhythm number into the shared mode
 * field, either from the two on-screen radio buttons (1 and 2) or from the styles dialog (1 to 7).
 * Tapping the on image then starts a VibrateManager thread for that mode, and tapping the off
 * image interrupts it. The run flag records whether a session is active, so onStop can stop the
 * thread and onStart can start it again. onCreate also sends a Volley request for an Ad, and a
 * reply with both fields set shows its image and makes the image open a store page. The menu opens
 * the styles dialog or a share chooser.
 */
package fr.quavevik.deluxe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import fr.quavevik.R;

public class MainActivity extends SherlockActivity {

    @InjectView(R.id.rbMode1)
    RadioButton rbMode1;

    @InjectView(R.id.rbMode2)
    RadioButton rbMode2;

    @InjectView(R.id.rbPlusDeRythmes)
    RadioButton rbPlusDeRythmes;

    @InjectView(R.id.ivOn)
    ImageView ivOn;

    @InjectView(R.id.ivOff)
    ImageView ivOff;

    @InjectView(R.id.ivBackground)
    ImageView ivBackground;

    @InjectView(R.id.tvBulle)
    TextView tvBulle;

    @InjectView(R.id.main_ad)
    ImageView mAdView;

    /**
     * The selected rhythm number, 0 until the user picks one. It is read only when a thread is
     * built, so picking a new style during a session takes effect at the next start.
     */
    int mode = 0;

    Vibrator               mVibrator;
    VibrateManager         mVibrateManager;
    ActionBar              mActionBar;
    RequestQueue           mRequestQueue;

    /**
     * Becomes true on a successful tap of the on image and false on a tap of the off image. onStop
     * leaves it unchanged, which is what lets onStart resume the session.
     */
    boolean run = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // This must follow setContentView, since the views are looked up in the layout that call
        // just set.
        ButterKnife.inject(this);

        mActionBar = getSupportActionBar();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


        rbMode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 1;
                tvBulle.setText(getString(R.string.make_me_thrill));
            }
        });
        rbMode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 2;
                tvBulle.setText(getString(R.string.make_me_thrill));
            }
        });
        rbPlusDeRythmes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this app's own package id.
                openPlayStore("fr.quavevik.deluxe");
            }
        });

        ivOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing mode gets one hint and an active session gets another, so this image
                // cannot start a second thread while run is true.
                if(mode != 0) {
                    if(!run) {
                        run = true;
                        ivBackground.setImageResource(R.drawable.bg_vibrant);
                        tvBulle.setText(getString(R.string.hummm));
                        startThread();
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.press_red_droid), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.pick_your_style_first), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ivOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an active session is stopped; otherwise a toast says that no session was
                // started.
                if(run) {
                    run = false;
                    ivBackground.setImageResource(R.drawable.bg);
                    tvBulle.setText(getString(R.string.make_me_thrill));
                    stopThread();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.sessions_not_started), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This queue is stopped in onDestroy.
        mRequestQueue = Volley.newRequestQueue(this);
        GsonRequest<Ad> request = new GsonRequest<>("http://ads.example/ads/dildodroid.php", Ad.class, null, new Response.Listener<Ad>() {
            @Override
            public void onResponse(final Ad ad) {
                // The ad is shown and made clickable only when both image_url and url are
                // non-empty. url is handed to openPlayStore as a package id, not opened as a web
                // address.
                if(!TextUtils.isEmpty(ad.imageUrl) && !TextUtils.isEmpty(ad.url)) {
                    mAdView.setVisibility(View.VISIBLE);
                    Picasso.with(MainActivity.this).load(ad.imageUrl).into(mAdView);
                    mAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPlayStore(ad.url);
                        }
                    });
                }
            }
        }, null);
        mRequestQueue.add(request);

    }

    /**
     * Tries the market scheme first. When no installed app handles it, startActivity throws
     * ActivityNotFoundException and the same package id is opened through the web store address
     * instead.
     */
    private void openPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    
    /**
     * Each call builds a new thread with the current mode, because a Thread can be started only
     * once. The field then points at the new thread.
     */
    public void startThread () {
        mVibrateManager = new VibrateManager(mVibrator, mode);
        mVibrateManager.start();
    }

    /**
     * Interrupting ends the rhythm loop. Either sleep throws, or the next isInterrupted check sees
     * the flag. Cancelling ends the pulse that is playing.
     */
    public void stopThread () {
        // The null check covers a stop before any session was started, such as onStop when the on
        // image was never pressed.
        if(mVibrateManager != null) {
            mVibrateManager.interrupt();
            mVibrator.cancel();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the only dialog. showDialog in the menu handler and dismissDialog in Mode use
        // this same id, and the activity builds the dialog once and reuses it, so the radio
        // selection stays between openings.
        switch (id) {
            case 0: return createStylesDialog();
            default: return null;
        }
    }

    private Dialog createStylesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The group sits inside a ScrollView so the seven choices can scroll when they are taller
        // than the dialog.
        ScrollView svStyles = new ScrollView(this);
        RadioGroup rgStyles = new RadioGroup(this);
        svStyles.addView(rgStyles);

        RadioButton rbStyle1 = new RadioButton(this);
        RadioButton rbStyle2 = new RadioButton(this);
        RadioButton rbStyle3 = new RadioButton(this);
        RadioButton rbStyle4 = new RadioButton(this);
        RadioButton rbStyle5 = new RadioButton(this);
        RadioButton rbStyle6 = new RadioButton(this);
        RadioButton rbStyle7 = new RadioButton(this);

        rbStyle1.setText(getString(R.string.rythm_intense));
        rbStyle2.setText(getString(R.string.rythm_repeated));
        rbStyle3.setText(getString(R.string.rythm_wild));
        rbStyle4.setText(getString(R.string.rythm_quiet));
        rbStyle5.setText(getString(R.string.rythm_exponential));
        rbStyle6.setText(getString(R.string.rythm_sensual));
        rbStyle7.setText(getString(R.string.rythm_mission_impossible));

        // Each tag is the mode number that Mode reads back on click, so tag n selects
        // VibrateManager's branch n; for example, the seventh entry carries 7, the fixed long
        // sequence.
        rbStyle1.setTag(1);
        rbStyle2.setTag(2);
        rbStyle3.setTag(3);
        rbStyle4.setTag(4);
        rbStyle5.setTag(5);
        rbStyle6.setTag(6);
        rbStyle7.setTag(7);

        rbStyle1.setOnClickListener(new Mode());
        rbStyle2.setOnClickListener(new Mode());
        rbStyle3.setOnClickListener(new Mode());
        rbStyle4.setOnClickListener(new Mode());
        rbStyle5.setOnClickListener(new Mode());
        rbStyle6.setOnClickListener(new Mode());
        rbStyle7.setOnClickListener(new Mode());

        rgStyles.addView(rbStyle1);
        rgStyles.addView(rbStyle2);
        rgStyles.addView(rbStyle3);
        rgStyles.addView(rbStyle4);
        rgStyles.addView(rbStyle5);
        rgStyles.addView(rbStyle6);
        rgStyles.addView(rbStyle7);

        builder.setView(svStyles);
        builder.setCancelable(true);
        return builder.create();
    }

    public class Mode implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The cast works because each tag was set from an int and boxed to Integer. Picking a
            // style does not start vibration; the on image must still be pressed.
            mode = (Integer) v.getTag();
            dismissDialog(0);
        }
    }

    /**
     * The action bar's items open the styles dialog and share the app.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both handled items return true to mark the event as consumed, and any other item
            // goes to the superclass.
            case R.id.menu_styles: showDialog(0); return true;
            case R.id.menu_share: share(); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the running session's rhythm again when the activity comes back on screen.
        if(run) {
            startThread();
        }
    }

    @Override
    protected void onStop() {
        // This stops vibration whenever the activity leaves the screen, and the unchanged run flag
        // lets onStart start the session again.
        stopThread();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stopping the Volley queue keeps a pending ad reply from being handled after the activity
        // ends.
        mRequestQueue.stop();
        super.onDestroy();
    }

    protected void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        intent.setType("text/plain");
        // The chooser title is the menu_share string parsed as HTML.
        startActivity(Intent.createChooser(intent, Html.fromHtml(getString(R.string.menu_share))));
    }
}
