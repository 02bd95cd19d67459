/*
 * Runs the app's home screen: a toolbar, a navigation drawer and a grid of image tiles, each tile
 * opening a content screen. getData pairs each drawable in R.array.k with the caption at the same
 * index of sub_title, and the tile's position then picks the target activity plus a "file_name"
 * extra, taken from file_name or given as a literal. A "isFirstRun" flag in the "PREFERENCE"
 * SharedPreferences is read in onCreate and decides whether Back shows a rating dialog, which
 * clears the flag once the user agrees. A nested item decoration computes even gaps for
 * RecyclerView grids.
 */
package english.speaking.course.english;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives every drawer menu tap.
 */
public class Main2Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static final int ADS_POST_TIME = 10000;
    private static final int SDK_READY_TIME = 1000;
    private static final String TAG = "MainPageActivity";
    private String AD_UNIT_ID;

    private List<Album> albumList;
    private GridView gridView;
    private GridAdapter gridAdapter;
    private RecycleviewmainAdapter adapter;
    private RecyclerView recyclerView;


    private int AdCount;
    /**
     * Copy of the stored "isFirstRun" preference, read once in onCreate with true as the default,
     * so a fresh install counts as a first run until the rating dialog's OK button stores false.
     */
    Boolean isFirstRun;


    private Handler handler = new Handler();
    private Context context = this;
    private InterstitialAd interstitialAd;

    /**
     * Indexed directly by grid tile position (11 entries, indices 0 to 10); for example, tile 0
     * sends the asset URL at index 0 and tile 9 sends "phrase".
     */
    private  String[] file_name= {
            "file:///android_asset/fiftyhours/index.html",
            "file:///android_asset/notes/index.html",
            "file:///android_asset/vocabulary/index.html",
            "file:///android_asset/converse/index.html",

            "subject",
            "waystotalk",
            "Discussionstopics",
            "Idems", "dictionary", "phrase",
            "vocab"
    };
    /**
     * Static and public, so the array belongs to the class and not to any one activity instance.
     */
    public static String[] subtext = {
            "verbal reasoning", "Verbal", "Non-Verbal", "Logical", "Notes",
            "Verbal", "Non-Verbal", "Logical", "Practice set", "Practice set",
            "Practice set", "Practice set", "Practice set", "Practice set",
            "Practice set", "Practice set", "Practice set"
    };
    /**
     * Converts density-independent pixels to physical pixels for the current screen and rounds to
     * the nearest whole pixel; at a density of 2.0, 10 dp becomes 20 px, and at 1.5, 5 dp is 7.5
     * and rounds to 8.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }



    /**
     * Builds one GridItem per entry of the R.array.k typed array, in array order, so tile i shows
     * image i with caption sub_title[i]; sub_title must have at least as many entries as that
     * array or the loop throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList<GridItem> getData() {
        final ArrayList<GridItem> imageItems = new ArrayList<>();
        TypedArray imgs = getResources().obtainTypedArray(R.array.k);
        for (int i = 0; i < imgs.length(); i++) {
            // getResourceId falls back to -1 when entry i is not a resource reference, and
            // decodeResource then has no valid id to decode; every array entry is expected to name
            // a drawable.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    imgs.getResourceId(i, -1));
            imageItems.add(new GridItem(bitmap, sub_title[i]));
        }
        return imageItems;
    }

    /**
     * Captions in tile order; the same index also supplies the "title" extra in the click handler,
     * so reordering this array changes both the label and the title passed to the next screen.
     */
    String[] sub_title={
            "अंकगणित (Arithmetic)"
            ,"बीजगणित (Algebra)"
            ,"त्रिकोणमिति (Trignometry)"
            ,"रेखागणित (Geometry)"
            ,"सांख्यिकी (Statistics)"
            ,"SSC परीक्षा प्रश्न (हल सहित)"
            ,"Railway परीक्षा प्रश्न (हल सहित)"
            ,"अति महत्वपूर्ण प्रश्न (हल सहित)"
            ,"Practice Set (Topic Wise)"
            ,"Math Shotcut Tricks"
            ,"Math Quiz (50 Sets)"
            ,"गणितीय सूत्र"
            ,"प्रैक्टिस सेट (हल सहित)"
            ,"अति महत्वपूर्ण प्रश्न प्रैक्टिस सेट"
            ,"पूर्व परीक्षा प्रश्न (हल सहित)"
            ,"shotcut मैथ ट्रिक्स"
            ,"Discussion - चर्चा के विषय"
            , "Idioms - मुहावरों का उपयोग"
            , "Dictionary - शब्दकोश"
            , "Phrases - आसान वाक्यांश "
            , "सरल शब्दावली"
    };
    /**
     * Pairs titles with covers by index and appends the pairs to albumList, then tells the
     * RecyclerView adapter to redraw; albumList and adapter must already exist before this runs.
     */
    private void prepareAlbums() {

        int[] covers = new int[]{
                R.drawable.xb,
                R.drawable.xb,
                R.drawable.N8,
                R.drawable.B8,
                R.drawable.B8,
                R.drawable.b9,
                R.drawable.M8,
                R.drawable.L8,
                R.drawable.B8,
                R.drawable.o9,
                R.drawable.n9,
                R.drawable.L8,
                R.drawable.m9,
                R.drawable.t9,
                R.drawable.s9,
                R.drawable.j9,
                R.drawable.i9,
                R.drawable.J4,
                R.drawable.M1,
                R.drawable.k9, R.drawable.J4, R.drawable.M1, R.drawable.M1, R.drawable.k9,
                R.drawable.J4, R.drawable.M1, R.drawable.M1, R.drawable.M1, R.drawable.M1
        };
        String[] title = {
                "इंग्लिश स्पीकिंग कोर्स",
                "Basic प्रारंभिक ज्ञान",
                "English Speaking Course",
                "Grammar | व्याकरण",
                "Speech/ भाषा ",
                "इंग्लिश व्याकरण",
                "Conversation | वार्तालाप",
                "साधारण बातचीत",
                "Daily वाक्य", "चर्चा के विषय",


                "वार्तालाप अभ्यास",
                "Ideoms And Phrases", "Ideoms | मुहावरा", "Phrases | वाक्यांश", "मुहावरो का उपयोग",
                "vocabulary | शब्द-ज्ञान", "Daily शब्द", "सरल शब्दावली",
                "General शब्द-ज्ञान", "अंग्रेजी हिंदी शब्दकोष", "Dictionary शब्दकोष",
                "प्रैक्टिस सेट 2",
                "प्रैक्टिस सेट 3",
                "प्रैक्टिस सेट 4",
                "प्रैक्टिस सेट 5"};

        // The first 16 albums use title[i] with covers[i]; titles past the covers array's matching
        // slots are not used.
        albumList.add(new Album(title[0], covers[0]));

        albumList.add(new Album(title[1], covers[1]));

        albumList.add(new Album(title[2], covers[2]));

        albumList.add(new Album(title[3], covers[3]));

        albumList.add(new Album(title[4], covers[4]));

        albumList.add(new Album(title[5], covers[5]));

        albumList.add(new Album(title[6], covers[6]));

        albumList.add(new Album(title[7], covers[7]));

        albumList.add(new Album(title[8], covers[8]));

        albumList.add(new Album(title[9], covers[9]));
        albumList.add(new Album(title[10], covers[10]));
        albumList.add(new Album(title[11], covers[11]));
        albumList.add(new Album(title[12], covers[12]));
        albumList.add(new Album(title[13], covers[13]));
        albumList.add(new Album(title[14], covers[14]));
        albumList.add(new Album(title[15], covers[15]));
        // From here on, covers are reused rather than matched by index: title 16 takes cover 15,
        // title 17 takes cover 12, and so on through title 20 with cover 15.
        albumList.add(new Album(title[16], covers[15]));
        albumList.add(new Album(title[17], covers[12]));
        albumList.add(new Album(title[18], covers[13]));
        albumList.add(new Album(title[19], covers[14]));
        albumList.add(new Album(title[20], covers[15]));

        // A single notifyDataSetChanged after all additions makes the list redraw once instead of
        // once per item.
        adapter.notifyDataSetChanged();

    }
    /**
     * Back first closes an open drawer; only with the drawer closed does it either show the rating
     * dialog or leave the screen.
     */
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.Q4);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            SharedPreferences prefs1 = getSharedPreferences("apprater", 0);
            // While the stored flag is still true, Back does not leave directly: open() shows the
            // dialog, and both of its buttons call finish() themselves.
            if (isFirstRun) {
                open();
            } else {
                super.onBackPressed();
            }
        }
    }
    @Override
    public void onPause() {

        super.onPause();
    }
    @Override
    public void onResume() {

        super.onResume();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById below, or the lookups return null.
        setContentView(R.layout.G);
        Toolbar toolbar = findViewById(R.id.Wg);
        // The toolbar has to be installed as the action bar before getSupportActionBar() can
        // return it and take the title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.N);
        DrawerLayout drawer = findViewById(R.id.Q4);
        // The toggle links the toolbar's navigation icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.K5, R.string.J5);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.Cc);
        navigationView.setNavigationItemSelectedListener(this);
        gridView = findViewById(R.id.K5);
        // The adapter receives the fully built list from getData, so all bitmaps are decoded here
        // on the main thread during onCreate.
        gridAdapter = new GridAdapter(this, R.layout.p4, getData());
        gridView.setAdapter(gridAdapter);
        SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Read before the click listener is installed, so onBackPressed can rely on isFirstRun
        // being set.
        isFirstRun = settings.getBoolean("isFirstRun", true);
        // Routes each tile by its position; branches are tested in order, so a position is handled
        // by the first condition it matches.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                getInterstitialAd(Main2Activity.this);
                // Positions 0, 5, 6, 7 and 9 all open ConceptActivity, with the matching file_name
                // entry; for example, position 5 sends "waystotalk" and the caption "SSC परीक्षा
                // प्रश्न (हल सहित)".
                if (position == 0||position == 5||position == 6||
                        position == 7||position == 9) {
                   Intent intent = new Intent(Main2Activity.this, ConceptActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name",getFileName(Main2Activity.this) [position]);
                    startActivity(intent);
                    NavigationTracker.onScreenOpened();
                }
                 else if (position == 1) {
                    Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name", "Algebra.pdf");
                    startActivity(intent);
                    NavigationTracker.onScreenOpened();
                } else if (position == 2) {
                    Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name", "Trigonometry.pdf");
                    startActivity(intent);
                    NavigationTracker.onScreenOpened();
                } else if (position == 3) {
                    Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name", "Geometry.pdf");
                    startActivity(intent);
                    NavigationTracker.onScreenOpened();
                }
                else if (position == 4) {
                    Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name", "Statistics.pdf");
                    startActivity(intent);
                    NavigationTracker.onScreenOpened();
                }
                else if (position == 8) {
                    Intent intent = new Intent(Main2Activity.this, PhraseListview.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name", "subject");
                    startActivity(intent);
                    NavigationTracker.onScreenOpened();
                }
                else if (position == 10) {
                    Intent intent = new Intent(Main2Activity.this, FiftyHour.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name", "http://content.example/Appdata/quiz/math/all.html");
                    startActivity(intent);
                    NavigationTracker.onScreenOpened();
                }
                else if (position == 5) {
                    Intent intent = new Intent(Main2Activity.this, Main4Activity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name",getFileName(Main2Activity.this) [position]);
                    startActivity(intent);
                }
                else if (position == 6) {
                    Intent intent = new Intent(Main2Activity.this, Main4Activity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name",getFileName(Main2Activity.this) [position]);
                    startActivity(intent);
                }
                else if (position == 7||position == 8) {
                    Intent intent = new Intent(Main2Activity.this, IdeamsListview.class);
                    intent.putExtra("position", position);
                    intent.putExtra("file_name",getFileName(Main2Activity.this) [position]);
                    intent.putExtra("title", sub_title[position]);
                    startActivity(intent);
                }
                else if (position == 9||position == 10) {
                    Intent intent = new Intent(Main2Activity.this, PhraseListview.class);
                    intent.putExtra("position", position);
                    intent.putExtra("file_name",getFileName(Main2Activity.this) [position]);
                    intent.putExtra("title", sub_title[position]);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(Main2Activity.this, MainListview.class);
                    intent.putExtra("position", position);
                    intent.putExtra("title", sub_title[position]);
                    intent.putExtra("file_name",getFileName(Main2Activity.this) [position]);
                    startActivity(intent);
                }

            }
        });

    }
    /**
     * Each drawer item starts its own screen or external intent, then the drawer is closed;
     * returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This item starts nothing; it only lets the drawer close below.
        if (id == R.id.wc) {
        } else if (id == R.id.yc) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.y6))));
        } else if (id == R.id.Bc) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));

        } else if (id == R.id.xc) {
            startActivity(new Intent(this, DisclaimerActivity.class));
        }else if (id == R.id.Ac) {
            // Shares a plain-text store link built from this app's package name through the
            // system's share handlers.
            String appPackageName = getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id="
                    + appPackageName);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (id == R.id.zc) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
            startActivity(intent);
        }
        // Runs after every branch, including the empty one, so the drawer always closes after a
        // selection.
        DrawerLayout drawer = findViewById(R.id.Q4);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Only the F0 item is handled here, by opening the drawer; all other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.F0) {
            DrawerLayout drawer = findViewById(R.id.Q4);
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returning true makes the inflated menu visible in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.d, menu);
        return true;
    }
    /**
     * Builds and shows the rating dialog; both buttons close this activity, and only OK changes
     * the stored flag, so "Remind me later" lets the dialog appear again on the next run.
     */
    public void open() {


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate App");
        builder.setMessage("If you enjoy using " + getResources().getString(R.string.N) + ", please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // commit() writes the false flag synchronously, so it is stored before
                        // finish() ends the activity.
                        SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("isFirstRun", false).commit();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + Main2Activity.this.getPackageName()));
                        startActivity(intent);
                        // Ends the home screen after launching the store page, so returning from
                        // the store does not bring it back.
                        finish();
                    }
                });

        // Leaves the stored flag as it is, so later runs still treat Back as a first run.
        builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Gives each cell of a RecyclerView grid left, right, top and bottom offsets so gaps are even
     * across columns; spanCount must match the layout's column count and be above zero, since it
     * is used as a divisor.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column comes from the adapter position modulo spanCount; with 3 columns,
            // position 4 is column 1 of the second row.
            int position = parent.getChildAdapterPosition(view);
            // item position
            int column = position % spanCount;

            if (includeEdge) {
                // With outer edges, the left and right shares of each gap are split so every
                // column ends up with equal width; with spanCount 3 and spacing 30, columns get
                // left/right of 30/10, 20/20 and 10/30, so neighbouring cells add up to 30 and
                // both outer edges get 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets a top gap. Every row gets a bottom gap, so rows end up
                // spacing apart, with spacing above the first row and below the last.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without outer edges, the same split gives 0/20, 10/10 and 20/0 for spanCount 3
                // and spacing 30, so gaps between cells are still 30 but the outer edges get none;
                // integer division can lose a pixel when spacing is not a multiple of spanCount.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Without outer edges, only rows after the first get a top gap, so there is no
                // space above the first row and none below the last.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }}
    /**
     * Static accessor that the anonymous click listener calls with the outer activity to read its
     * interstitialAd field.
     */
    static InterstitialAd getInterstitialAd(Main2Activity activity) {
        return activity.interstitialAd;
    }
    /**
     * Returns the activity's file_name array itself, not a copy, so any change made through the
     * result changes the array this activity indexes by tile position.
     */
    static String[] getFileName(Main2Activity activity) {
        return activity.file_name;
    }
}
