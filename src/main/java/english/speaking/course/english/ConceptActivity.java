/*
 * Shows a grid of titles for one category, picked by the "position" extra, and starts another
 * screen when a cell is tapped, passing that cell's index, its title and, for most handled
 * categories, a file path built from a folder prefix and one of the name arrays. onCreate reads
 * the extras, may swap book_title for a category-specific array, then builds the adapter from
 * getData. The click listener reads the same pos and book_title fields later, and the tapped index
 * reaches into both, so each category's title array and its name array must line up entry by
 * entry. A helper also reads an asset file into a single string.
 */
package english.speaking.course.english;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ConceptActivity extends AppCompatActivity {

    public static String[] book_author;

    public static String[] book_path = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven"};




    private String assets_path = "file:///android_asset/";
    /**
     * Taken from the "title" extra and used twice: as the action bar title and as the second value
     * of every GridItem. getData therefore has to run after onCreate has set it.
     */
    String sub_title;

    /**
     * Passed as the raw file_name extra to PhraseDataListview, indexed by the tapped cell; with
     * ten entries, any index of 10 or more would overflow this array.
     */
    private String[] tab_name = { "one","two", "three", "four", "five", "six", "seven","eight","nine","ten"};


    private String[] table_name = {
            "Ages", "Areaa", "Average", "BoatsStreams", "Calendar","Challenge","Clock", "Cubes","Fractions", "HCF",
            "Interest", "Mixtures", "Number", "Numbers", "Partnership", "Percentage", "Permutations", "PipesCisterns","Probability","ProfitLoss",
            "RacesGames", "RatioProportion","TimeDistance", "TimeWork", "Trains", "PracticeTestA", "PracticeTestB", "PracticeTestC"
    };


    private String[] consept_name = {
            "1.html", "2.html", "25.html", "23.html", "51.html","53.html", "52.html", "50.html", "5.html", "37.html",
            "34.html", "44.html", "7.html", "24.html", "3.htm", "22.html", "36.html", "42.html", "39.html", "27.html",
            "8.html", "43.html", "30.html","9.html", "15.html", "10.html", "11.html", "12.html", "13.html", "14.html",
            "4.html", "16.html", "17.html", "18.html", "28.html", "32.html", "33.html", "40.html", "41.html", "45.html",
            "46.html", "47.html", "49.html", "35.html", "21.html"
    };


    private String[] krshi_name = {
            "0.htm", "1.htm", "2.htm", "3.htm", "4.htm", "5.htm", "6.htm",
            "7.htm", "8.htm", "9.html", "10.html", "11.html"
    };

    private String[] example_name = {
            "Notes1.html", "Notes2.html", "Notes3.html", "Notes4.html", "Notes5.html", "Notes6.html", "Notes7.html",
            "Notes8.html", "Notes9.html", "Notes10.html", "Notes11.html", "Notes12.html", "Notes13.html", "Notes14.html",
            "Notes15.html", "Notes16.html", "Notes17.html", "Notes18.html", "Notes19.html", "Notes20.html", "Notes21.html",
            "Notes22.html", "Notes23.html", "Notes24.html"
    };

    /**
     * Indexed by the tapped cell for category 4 and appended to "vanaspati/". Its 20 entries cover
     * the 11 default titles, which that category keeps.
     */
    private String[] quiz_name = {
        "test1.html", "test2.html", "test3.html", "test4.html", "test5.html", "test6.html",
        "test7.html", "test8.html", "test9.html", "test10.html", "test11.html", "test12.html",
        "test13.html", "test14.html", "test15.html", "test16.html", "test17.html", "test18.html",
        "test19.html", "test20.html"
    };

    private String[] tips_name = {
            "allegationmixture.html", "area.html", "bankersdiscount.html", "boatsandstreams.html", "calendar.html",
            "chainrule.html", "clocks.html", "decimalfractions.html", "hcflcm.html", "heights.html",
            "interest.html", "logarithms.html", "numbers.html", "partnership.html", "percentage.html",
            "permutations.html", "pipescesterns.html", "probability.html", "profitandloss.html", "profitloss.html",
            "races.html", "ratioproportion.html", "simplification.html", "squares.html", "stocks.html",
            "surdsandindices.html", "table.html", "timedistance.html", "timework.html", "trains.html",
            "truediscounts.html", "volumeandsurfacearea.html"
    };

    private String[] formula_name = {
            "01 Algebra.htm","02  Complex Numbers.htm",
            "03 Progression.htm","04 Quadratic Equation.htm",
            "05 Permutation & Combination.htm","06 Binomial Theorem.htm",
            "07 Logarithm & Exponential.htm","08 Geometry or Mensuration.htm",
            "09 Trigonometry - Basics.htm","10 Trigonometry - Compound Angles.htm",
            "11 Trigonometry - Multiple Angles.htm","12 Trigonometry - Properties of Triangle.htm",
            "13 Trigonometry - Inverse Circular Functions.htm","14 Trigonometry - General Solutions.htm",
            "15 Co-Ordinate Geometry - Rectangular Cartesian.htm","16 Co-Ordinate Geometry - Straight Line.htm",
            "17 Co-Ordinate Geometry - Circle.htm","18 Co-Ordinate Geometry -  Parabola.htm",
            "19 Co-Ordinate Geometry -  Ellipse.htm","20 Co-Ordinate Geometry -  Hyperbola.htm",
            "21 Co-Ordinate Geometry - Intersection formulas.htm","22 Variation & Squard.htm"
    };


    /**
     * Default titles, kept when pos is none of 0, 5, 6, 7, 9 or 17. The grid shows one cell per entry,
     * so every array indexed by the tapped position needs at least this many entries.
     */
    String[] book_title = {
            "Dr Nikola's Vendetta",
            "A Certain Dr Thorndyke",
            "A Study in Scarlet",
            "An Antarctic Mystery",
            "Armadale",
            "Arson Plus",
            "As a Thief in the Night",
            "At the Time Appointed",
            "Basil",
            "Dead Men's Money",
            "Desperate Remedies"
    };



    String[] GrammerTitle_Name = {
            "3FORMS VERB.pdf", "ABBREVIATIONS 2.pdf","antonyms.pdf","APPENDIX.pdf","COLLECTIVE PHRASES.pdf",
            "DIRECT AND INDIRECT SPEECH.pdf","idiomatic use of animal name.pdf","IDIOMS & PHRASES.pdf","letter writing.pdf","NUMERALS.pdf"
            ,"one word substitutes.pdf","prefixes.pdf","PhraseAdapter.pdf","PRONUNCIATION.pdf","some imp phrase.pdf","two words verb.pdf"
            ,"word building in english.pdf","WORD MOSTLY HEARD.pdf","words denoting nationality.pdf","YOUNG ONES OF SOME ANIMALS.pdf"
    };


    /**
     * Serves as both the grid titles and the file names for category 17, so every cell's title and
     * its file are the same string. For example, tapping cell 2 sends the title "efg.pdf" and the
     * file "dvocab/efg.pdf".
     */
    String[] dvocab_title = {
            "ab.pdf", "cd.pdf","efg.pdf","hijk.pdf","lmno.pdf","pqr.pdf","stu.pdf", "vwxy.pdf"
    };

    /**
     * Used without a folder prefix for category 12. That category keeps the 11 default titles, so
     * only indices 0 to 10 of these 19 names can be reached.
     */
    String[] MyBook_Name = {
            "ch1.pdf", "ch2.pdf","ch3.pdf","ch4.pdf","ch5.pdf","ch6.pdf","ch7.pdf","ch8.pdf","ch9.pdf", "ch10.pdf","ch11.pdf","ch12.pdf",
            "ch13.pdf","ch14.pdf","ch15.pdf","ch16.pdf","ch17.pdf","ch18.pdf","ch19.pdf"
    };
    String[] GrammerBook_Name = {
            "gra1.pdf", "gra2.pdf","gra3.pdf","gra4.pdf","gra5.pdf","gra6.pdf","gra7.pdf","gra8.pdf","gra9.pdf", "gra10.pdf","gra11.pdf","gra12.pdf",
            "gra13.pdf","gra14.pdf","gra15.pdf","gra16.pdf","gra17.pdf","gra18.pdf","gra19.pdf","gra20.pdf","gra21.pdf", "gra22.pdf","gra23.pdf","gra24.pdf",
            "gra25.pdf","gra26.pdf","gra27.pdf","gra28.pdf","gra29.pdf","gra30.pdf","gra31.pdf","gra32.pdf","gra33.pdf", "gra34.pdf","gra35.pdf","gra36.pdf"
    };

    /**
     * Shared by categories 0, 5, 6, 7 and 9, which differ only in folder prefix; for example,
     * category 6 with cell 2 gives "Railway/3.pdf". It holds 60 names, so a title array for these
     * categories longer than 60 would index past its end.
     */
    String[] Course_Name = {
            "1.pdf", "2.pdf","3.pdf","4.pdf","5.pdf","6.pdf","7.pdf","8.pdf","9.pdf", "10.pdf","11.pdf","12.pdf",
            "13.pdf","14.pdf","15.pdf","16.pdf","17.pdf","18.pdf","19.pdf","20.pdf","21.pdf", "22.pdf","23.pdf","24.pdf",
            "25.pdf","26.pdf","27.pdf","28.pdf","29.pdf","30.pdf","31.pdf","32.pdf","33.pdf", "34.pdf","35.pdf",
            "36day.pdf","37day.pdf","38day.pdf","39day.pdf","40day.pdf","41day.pdf","42day.pdf","43day.pdf","44day.pdf", "45day.pdf","46day.pdf","47day.pdf",
            "48day.pdf","49day.pdf","50day.pdf","51day.pdf","52day.pdf","53day.pdf","54day.pdf","55day.pdf","56day.pdf", "57day.pdf","58day.pdf",
            "59day.pdf","60day.pdf"
    };

    /**
     * Indexed by the tapped cell for category 14 and prefixed with "idiompharse/". Its 20 entries
     * exceed the 11 default titles that category shows.
     */
    String[] Idiompharse_Name = {
            "IDIOMS & PHRASES-A.pdf", "IDIOMS & PHRASES B.pdf","IDIOMS & PHRASES C.pdf","IDIOMS & PHRASES D.pdf",
            "IDIOMS & PHRASES F.pdf","IDIOMS & PHRASES G.pdf","IDIOMS & PHRASES H.pdf","IDIOMS & PHRASES I.pdf","IDIOMS & PHRASES J.pdf",
            "IDIOMS & PHRASES-K.pdf", "IDIOMS & PHRASES L.pdf","IDIOMS & PHRASES M.pdf","IDIOMS & PHRASES N.pdf","IDIOMS & PHRASES O.pdf",
            "IDIOMS & PHRASES P.pdf","IDIOMS & PHRASES Q.pdf","IDIOMS & PHRASES-R.pdf","IDIOMS & PHRASES S.pdf", "IDIOMS & PHRASES T.pdf",
            "IDIOMS & PHRASES W.pdf"
    };
    String[] coversation_Name = {
            "a boy to a girl.pdf", "asking the way.pdf","at the bank.pdf","booking room in a hotel.pdf",
            "boss and secerty.pdf","busstop.pdf","buying a present.pdf","campus.pdf","complaints.pdf",
            "door to door selling.pdf", "entertaing a guest.pdf","entertment.pdf","general stores.pdf","getting ready to go.pdf",
            "in a party.pdf","inqueiry.pdf","inquiry to a patient.pdf","interview for a job.pdf","interview for childern admission.pdf",
            "introduching self and others.pdf","kitty party.pdf","marrige nageotation.pdf","mother and son.pdf","BIRTHDAY PARTY.pdf",
            "salesman reporting.pdf","selling in office.pdf","station.pdf","talking about carriers.pdf",
            "talking to a doctor.pdf","talking to a phone.pdf", "talking to a property dealer.pdf","talking to a student.pdf","with a class teacher.pdf",
            "Conversation -1.pdf", "Conversation -2.pdf","Conversation -3.pdf","Conversation -4.pdf",
            "Conversation -5.pdf","Conversation -6.pdf","Conversation -7.pdf","Conversation -8.pdf",
            "Conversation -9.pdf", "Conversation -10.pdf","Conversation -11.pdf","Conversation -12.pdf","Conversation -13.pdf",
            "Conversation -14.pdf","Conversation -15.pdf","Conversation -16.pdf","Conversation -17.pdf","Conversation -18.pdf",
            "Conversation -19.pdf","Conversation -20.pdf","Conversation -21.pdf","Conversation -22.pdf","Conversation -23.pdf",
            "Conversation -24.pdf","Conversation -25.pdf","Conversation -26.pdf","Conversation -27.pdf",
            "Conversation -28.pdf","Conversation -29.pdf","Conversation -30.pdf"

    };

    private String folder;
    private GridView gridView;
    private GridAdapter gridAdapter;
    /**
     * Read from the "PREFERENCE" store in onCreate; it is false when the key has never been
     * written.
     */
    Boolean isFirstRun;
    /**
     * Category index from the "position" extra. It picks the title array in onCreate and, later,
     * the branch in the click listener, so it must not change while the grid is shown.
     */
    public int pos;
    private InterstitialAd interstitialAd;
    private int AdCount;
    private String AD_UNIT_ID;
    private static final String LOG_TAG = CategoryActivity.class.getSimpleName();


    /**
     * Creates one GridItem per book_title entry, each paired with the same sub_title, so the grid
     * has exactly book_title.length cells. It must be called after onCreate swaps book_title;
     * otherwise the cells would show the default titles while the listener indexes the swapped
     * array.
     */
    private ArrayList<GridItem> getData() {

        ArrayList<GridItem> imageItems = new ArrayList<>();
        getResources().obtainTypedArray(R.array.k ).recycle();
        for (int i = 0; i < book_title.length; i++) {
            imageItems.add(new GridItem(book_title[i], sub_title));
        }
        return imageItems;
    }

    public static int counter =0;



    /**
     * Reads the named asset line by line and joins the lines with '\n', using the platform default
     * charset. Because readLine strips "\n", "\r" and "\r\n", content "a\r\nb\n" comes back as
     * "a\nb", with no trailing newline. It returns null if opening or reading fails, so callers
     * must handle null.
     */
    private String loadAssetTextAsString(String name) {
        BufferedReader in = null;
        try {
            StringBuilder out = new StringBuilder();
            InputStream is = getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));
            // The separator goes before every line except the first, which keeps the result free
            // of a trailing newline.
            boolean firstLine = true;
            for (String line; (line = in.readLine()) != null; ) {
                if (firstLine) {
                    firstLine = false;
                } else {
                    out.append('\n');
                }
                out.append(line);
            }
            return out.toString();
        } catch (IOException e) {
            // The error is only logged; control then falls through to the final return null.
            Log.e("HomeActivity", "Error opening asset " + name);
        } finally {
            // in stays null when getAssets().open threw, so the reader is closed only if it was
            // created. Closing the reader also closes the underlying asset stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("HomeActivity", "Error closing asset " + name);
                }
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout inflation must happen before findViewById, or the grid lookup below would find
        // nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.E);

        // The intent is expected to carry "title", "folder" and "position". Bundle.getInt returns
        // 0 for a missing key, so an absent position opens category 0.
        sub_title = getIntent().getExtras().getString("title");
        folder = getIntent().getExtras().getString("folder");
        pos = getIntent().getExtras().getInt("position");

        getSupportActionBar().setTitle(sub_title);



        gridView = findViewById(R.id.K5);

        // Only categories 0, 5, 6, 7, 9 and 17 replace the titles; every other category keeps the
        // 11 default titles declared above. The replacement has to finish before getData runs
        // below.
        if(pos == 0){
            book_title=getResources().getStringArray(R.array.c);
        }
        if(pos == 5){
            book_title=getResources().getStringArray(R.array.s);
        }
        if(pos == 6){
            book_title=getResources().getStringArray(R.array.r);
        }
        if(pos == 7){
            book_title=getResources().getStringArray(R.array.p);
        }
        if(pos == 9){
            book_title=getResources().getStringArray(R.array.b);
        }
        if(pos == 17){
            book_title=dvocab_title;
        }


        // The adapter is built after the title swap, so the grid cells and the listener index the
        // same array.
        gridAdapter = new GridAdapter(this, R.layout.o4, getData());
        gridView.setAdapter(gridAdapter);
        SharedPreferences appPrefs = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        isFirstRun = appPrefs.getBoolean("isFirstRun", false);



        // position is the zero-based index of the tapped cell and matches the index of the
        // GridItem built by getData. The branches are tested in order: the MainActivity branches
        // return right after starting their screen, while the later branches do not return.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // For category 0, tapping cell 3 sends the title book_title[3] and the file
                // "Airthmetic/4.pdf", because the course names start at "1.pdf".
                if(pos == 0){
                    Intent i = new Intent(ConceptActivity.this,MainActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name","Airthmetic/" + Course_Name[position]);
                    startActivity(i);
                    return;
                }

                if(pos == 5){
                    Intent i = new Intent(ConceptActivity.this,MainActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name","SSC/" + Course_Name[position]);
                    startActivity(i);
                    return;
                }
                if(pos == 6){
                    Intent i = new Intent(ConceptActivity.this,MainActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name","Railway/" + Course_Name[position]);
                    startActivity(i);
                    return;
                }
                if(pos == 7){
                    Intent i = new Intent(ConceptActivity.this,MainActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name","other/" + Course_Name[position]);
                    startActivity(i);
                    return;
                }
                if(pos == 9){
                    Intent i = new Intent(ConceptActivity.this,MainActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name","Tricks/" + Course_Name[position]);
                    startActivity(i);
                    return;
                }
                // Unlike the other MainActivity branches, the file name here carries no folder
                // prefix.
                if(pos == 12){
                    Intent i = new Intent(ConceptActivity.this,MainActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name",MyBook_Name[position]);
                    startActivity(i);
                    return;

                }


                if(pos == 14){
                    Intent i = new Intent(ConceptActivity.this,MainActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name","idiompharse/" + Idiompharse_Name[position]);
                    startActivity(i);
                    return;
                }

                if(pos == 17){
                    Intent i = new Intent(ConceptActivity.this,MainActivity.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name","dvocab/" + dvocab_title[position]);
                    startActivity(i);
                    return;
                }

                // Only the index and title are sent, with no file_name. There is no return, but no
                // later branch tests for 2.
                if(pos == 2){
                    Intent i = new Intent(ConceptActivity.this,TopicDescription.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    startActivity(i);
                }



                // FiftyHour receives a full asset URL built from assets_path, whereas the
                // MainActivity branches above pass bare relative paths.
                if(pos == 4){
                    Intent i = new Intent(ConceptActivity.this,FiftyHour.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name",  assets_path + "vanaspati/" + quiz_name[position]);
                    startActivity(i);
                }
                if(pos == 5){
                    Intent i = new Intent(ConceptActivity.this,FiftyHour.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name",  assets_path + "zulogy/" + quiz_name[position]);
                    startActivity(i);
                }
                if(pos == 6){
                    Intent i = new Intent(ConceptActivity.this,FiftyHour.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name",  assets_path + "krashi/" + krshi_name[position]);
                    startActivity(i);
                }
                if(pos == 7){
                    Intent i = new Intent(ConceptActivity.this,FiftyHour.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name", assets_path + "oneliner300.htm");
                    startActivity(i);
                }
                if(pos == 9){
                    Intent i = new Intent(ConceptActivity.this,PhraseDataListview.class);
                    i.putExtra("position", position);
                    i.putExtra("title", book_title[position]);
                    i.putExtra("file_name",  tab_name[position]);
                    startActivity(i);
                }



            }

        });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
