/*
 * Shows a class's eight-period timetable for one weekday, read from a local SQLite table and
 * refreshed from a web service. On creation it starts a background download if a network is
 * available, then at once reads the stored Monday rows into a list of models shown in a
 * single-column RecyclerView, or shows a dialog when the table is empty. The weekday spinner
 * re-queries the same table for the chosen day, and the sync button re-runs the download. When a
 * download finishes, the response array is written to the table through the controller, and the
 * spinner's listener is called by hand so the visible day is rebuilt from the new rows.
 */
package com.melvovio.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.melvovio.Adapter.ClassTimeTableAdapter;
import com.melvovio.Database.DBController;
import com.melvovio.Model.ClassTimeTableModel;
import com.melvovio.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassTimeTableActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Static, and reassigned to a fresh list before each load, so the adapter built afterwards
     * holds only that load's rows; any other reader sees whichever list was built last.
     */
    public static ArrayList<ClassTimeTableModel> modelvalue;
   RecyclerView.Adapter madapter;
    /**
     * Scratch holder reused for every period model; being static, it keeps the last model added.
     */
    public static  ClassTimeTableModel homeworkList;
    ImageView back, sync;
    Spinner week_days;
    SQLiteDatabase sql;
    /**
     * Created at field initialisation with the activity as context, before onCreate runs.
     */
    DBController controller = new DBController(this);

    /**
     * Row count of TableTimetableMaster from the check in onCreate; zero leads to the no-record
     * dialog instead of a list.
     */
    int cnt = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_classtimetable);

        recyclerView = findViewById(R.id.recycler_view);

        back = findViewById(R.id.back);
        sync = findViewById(R.id.sync);
      week_days=findViewById(R.id.week_days);

        modelvalue = new ArrayList<>();
        // Preselects the second spinner entry; the listener attached below reads the current
        // selection, so after a download this is the day that gets reloaded unless the user picks
        // another.
        week_days.setSelection(1);

        try {
            // Any failure here is swallowed; every later query runs inside a try whose catch is
            // empty, so nothing is shown if the database can't be opened.
            sql = openOrCreateDatabase("HIFIEDUPARENT", MODE_PRIVATE, null);

        } catch (Exception E) {

        }

        try {

            // execute returns at once, so the cursor read below uses rows stored by an earlier
            // sync, not by the download started here.
            if (isConnected()) {

                // Each value lives in its own preferences file under the same key; a missing value
                // becomes an empty string and is still sent.
                SharedPreferences pref_School = getSharedPreferences("SchoolCode", Context.MODE_PRIVATE);
                String SchoolCode = pref_School.getString("SchoolCode", "");

                SharedPreferences pref_SEC = getSharedPreferences("SEC_ID", Context.MODE_PRIVATE);
                String SecId = pref_SEC.getString("SEC_ID", "");

                new GetClassTimetable().execute(SecId, SchoolCode);



            } else {
                Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
            }

                // The full-table count only decides between showing Monday and the no-record
                // dialog.
                Cursor cursor = sql.rawQuery("SELECT * FROM TableTimetableMaster", null);


                if (cursor.getCount() >=1) {
                   cnt = cursor.getCount();
                }
                else {
                    cnt=0;
                }
                cursor.close();


                if (cnt >= 1) {
                    modelvalue = new ArrayList<>();

                    // The first display is fixed to the literal MONDAY, whatever entry the spinner
                    // has preselected.
                    Cursor value = sql.rawQuery("SELECT Weekday,P1,P2,P3,P4,P5,P6,P7,P8 FROM TableTimetableMaster where Weekday='MONDAY' ", null);
                    try {

                    // Each matching row expands into eight models, one per column P1 to P8, so two
                    // MONDAY rows give sixteen entries. A value such as "T1~Maths" becomes
                    // "Teacher : T1" and "Subject : Maths"; a value with no tilde yields a
                    // one-element array, so reading index 1 throws and the outer catch ends the
                    // load with no list shown.
                    if (value.moveToFirst()) {
                        do {

                            // Each period column holds "Teacher~Subject"
                            homeworkList = new ClassTimeTableModel();
                            homeworkList.setPeriod_No("1st Period");
                            // Index 1 is P1 because index 0 of the select list is Weekday; each
                            // later period shifts by one column.
                            String[] str = value.getString(1).split("~");
                            homeworkList.setTeacher("Teacher : " + str[0].toString());
                            homeworkList.setTimetable("Subject : " + str[1].toString());
                            modelvalue.add(homeworkList);

                            homeworkList = new ClassTimeTableModel();
                            homeworkList.setPeriod_No("2nd Period");
                            String[] str1 = value.getString(2).split("~");
                            homeworkList.setTeacher("Teacher : " + str1[0].toString());
                            homeworkList.setTimetable("Subject : " + str1[1].toString());
                            modelvalue.add(homeworkList);

                            homeworkList = new ClassTimeTableModel();
                            homeworkList.setPeriod_No("3rd Period");
                            String[] str2 = value.getString(3).split("~");
                            homeworkList.setTeacher("Teacher : " + str2[0].toString());
                            homeworkList.setTimetable("Subject : " + str2[1].toString());
                            modelvalue.add(homeworkList);

                            homeworkList = new ClassTimeTableModel();
                            homeworkList.setPeriod_No("4th Period");
                            String[] str3 = value.getString(4).split("~");
                            homeworkList.setTeacher("Teacher : " + str3[0].toString());
                            homeworkList.setTimetable("Subject : " + str3[1].toString());
                            modelvalue.add(homeworkList);

                            homeworkList = new ClassTimeTableModel();
                            homeworkList.setPeriod_No("5th Period");
                            String[] str4 = value.getString(5).split("~");
                            homeworkList.setTeacher("Teacher : " + str4[0].toString());
                            homeworkList.setTimetable("Subject : " + str4[1].toString());
                            modelvalue.add(homeworkList);

                            homeworkList = new ClassTimeTableModel();
                            homeworkList.setPeriod_No("6th Period");
                            String[] str5 = value.getString(6).split("~");
                            homeworkList.setTeacher("Teacher : " + str5[0].toString());
                            homeworkList.setTimetable("Subject : " + str5[1].toString());
                            modelvalue.add(homeworkList);

                            homeworkList = new ClassTimeTableModel();
                            homeworkList.setPeriod_No("7th Period");
                            String[] str6 = value.getString(7).split("~");
                            homeworkList.setTeacher("Teacher : " + str6[0].toString());
                            homeworkList.setTimetable("Subject : " + str6[1].toString());
                            modelvalue.add(homeworkList);

                            homeworkList = new ClassTimeTableModel();
                            homeworkList.setPeriod_No("8th Period");
                            String[] str7 = value.getString(8).split("~");
                            homeworkList.setTeacher("Teacher : " + str7[0].toString());
                            homeworkList.setTimetable("Subject : " + str7[1].toString());
                            modelvalue.add(homeworkList);



                        } while (value.moveToNext());

                        // The adapter is built only after every row is read and only inside the
                        // moveToFirst branch, so a day with no rows leaves the earlier adapter on
                        // screen.
                        madapter = new ClassTimeTableAdapter(ClassTimeTableActivity.this, modelvalue);
                        recyclerView.setAdapter(madapter);
                        // Sets the layout manager after the adapter; both are needed before the
                        // RecyclerView lays out any item.
                        populateList();
                     }
                    } finally {
                     // Closes the cursor even when splitting a column throws.
                     value.close();
                    }


                }

            else {
                 // Reached only when the table has no rows at all; the sync button is the way to
                 // fill it.
                 appNoRecordDialog();

            }

        } catch (Exception e) {

        }

        // Rebuilds the list for the selected day, using the same eight-column expansion as the
        // Monday load above; it is also called directly when a download completes.
        week_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    String day=week_days.getSelectedItem().toString();
                    // The prompt entry runs no query and keeps the current list.
                    if(!day.equals("Please Select a Day")){
                        modelvalue = new ArrayList<>();
                        // The day is a bound parameter, so the spinner text must equal a stored
                        // Weekday exactly; SQLite's default text comparison is case-sensitive, so
                        // "Monday" would not match "MONDAY".
                        Cursor value = sql.rawQuery("SELECT Weekday,P1,P2,P3,P4,P5,P6,P7,P8 FROM TableTimetableMaster where Weekday=? ", new String[]{week_days.getSelectedItem().toString()});
                        try {

                        if (value.moveToFirst()) {
                            do {


                                homeworkList = new ClassTimeTableModel();
                                homeworkList.setPeriod_No("1st Period");
                                String[] str = value.getString(1).split("~");
                                homeworkList.setTeacher("Teacher : " + str[0].toString());
                                homeworkList.setTimetable("Subject : " + str[1].toString());
                                modelvalue.add(homeworkList);

                                homeworkList = new ClassTimeTableModel();
                                homeworkList.setPeriod_No("2nd Period");
                                String[] str1 = value.getString(2).split("~");
                                homeworkList.setTeacher("Teacher : " + str1[0].toString());
                                homeworkList.setTimetable("Subject : " + str1[1].toString());
                                modelvalue.add(homeworkList);

                                homeworkList = new ClassTimeTableModel();
                                homeworkList.setPeriod_No("3rd Period");
                                String[] str2 = value.getString(3).split("~");
                                homeworkList.setTeacher("Teacher : " + str2[0].toString());
                                homeworkList.setTimetable("Subject : " + str2[1].toString());
                                modelvalue.add(homeworkList);

                                homeworkList = new ClassTimeTableModel();
                                homeworkList.setPeriod_No("4th Period");
                                String[] str3 = value.getString(4).split("~");
                                homeworkList.setTeacher("Teacher : " + str3[0].toString());
                                homeworkList.setTimetable("Subject : " + str3[1].toString());
                                modelvalue.add(homeworkList);

                                homeworkList = new ClassTimeTableModel();
                                homeworkList.setPeriod_No("5th Period");
                                String[] str4 = value.getString(5).split("~");
                                homeworkList.setTeacher("Teacher : " + str4[0].toString());
                                homeworkList.setTimetable("Subject : " + str4[1].toString());
                                modelvalue.add(homeworkList);

                                homeworkList = new ClassTimeTableModel();
                                homeworkList.setPeriod_No("6th Period");
                                String[] str5 = value.getString(6).split("~");
                                homeworkList.setTeacher("Teacher : " + str5[0].toString());
                                homeworkList.setTimetable("Subject : " + str5[1].toString());
                                modelvalue.add(homeworkList);

                                homeworkList = new ClassTimeTableModel();
                                homeworkList.setPeriod_No("7th Period");
                                String[] str6 = value.getString(7).split("~");
                                homeworkList.setTeacher("Teacher : " + str6[0].toString());
                                homeworkList.setTimetable("Subject : " + str6[1].toString());
                                modelvalue.add(homeworkList);

                                homeworkList = new ClassTimeTableModel();
                                homeworkList.setPeriod_No("8th Period");
                                String[] str7 = value.getString(8).split("~");
                                homeworkList.setTeacher("Teacher : " + str7[0].toString());
                                homeworkList.setTimetable("Subject : " + str7[1].toString());
                                modelvalue.add(homeworkList);




                            } while (value.moveToNext());

                            madapter = new ClassTimeTableAdapter(ClassTimeTableActivity.this, modelvalue);
                            recyclerView.setAdapter(madapter);
                            populateList();
                        }
                        } finally {
                        // Closes the cursor on both the success and the exception path.
                        value.close();
                        }

                    }

                }
                catch (Exception e){

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Re-reads the same two preference values and starts another download; results reach the
        // screen only through onPostExecute.
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    if (isConnected()) {

                        SharedPreferences pref_School = getSharedPreferences("SchoolCode", Context.MODE_PRIVATE);
                        String SchoolCode = pref_School.getString("SchoolCode", "");

                        SharedPreferences pref_SEC = getSharedPreferences("SEC_ID", Context.MODE_PRIVATE);
                        String SecId = pref_SEC.getString("SEC_ID", "");


                        new GetClassTimetable().execute(SecId, SchoolCode);


                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {

                }

            }
        });


    }


    /**
     * Takes the section id as params[0] and the school code as params[1], posts them, and hands
     * the raw response body, or an exception message, to onPostExecute on the UI thread.
     */
    class GetClassTimetable extends AsyncTask<String, String, String>{

        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(ClassTimeTableActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            // Non-cancelable, so the user waits until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setMessage("Please Wait While Collecting Timetable...");
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            URL url = null;
            BufferedReader reader = null;
            String response = "";

            try {
                url = new URL("http://api.school.example/Apps/ParentApp.asmx/ParentAppTimeTable?");
                URLConnection conn = url.openConnection();

                // Enabling output makes the HTTP request a POST whose body is the form string
                // written next.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // Field order follows execute's argument order: section id, then school code.
                wr.write("&SectionId="+params[0]+"&SchoolCode="+params[1]);
                wr.flush();
                wr.close();

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops line breaks, so a JSON body spread over many lines is joined into
                // one string, which the JSON parser still accepts.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);

                }

                response = sb.toString();

            } catch (Exception e) {
                // The failure message becomes the result; onPostExecute then fails to parse it as
                // JSON and shows the retry toast, or takes the empty-result branch if the message
                // is null.
                response = e.getMessage();

            } finally {

                try {
                    // reader is still null when the failure came before it was created; the empty
                    // catch absorbs that.
                    reader.close();
                } catch (Exception ex) {
                }

            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {

                pd.dismiss();


                // Null or empty results skip all database work and only show the retry toast.
                if (s != null && s.length() > 0) {

                    modelvalue = new ArrayList<>();

                    // Parsing comes before the delete call, so a body that is not a JSON array
                    // throws here and leaves the stored rows as they were.
                    JSONArray data = new JSONArray(s);
                    // Called once, ahead of every insert of this response.
                    controller.DeleteClasstimetables(0);

                    for (int dt = 0; dt < data.length(); dt++) {

                        JSONObject value = data.getJSONObject(dt);

                        try {

                            // Entries whose Weekday is one character or shorter are skipped; a
                            // missing key throws, and the inner catch shows a toast for that entry
                            // and goes on to the next.
                            if (value.getString("Weekday").toString().length()>1) {


                                // Each period value is stored as received, so the
                                // "Teacher~Subject" form expected by the display code must come
                                // from the service.
                                controller.InsertTimetableMaster(value.getString("Weekday"),value.getString("P1"),value.getString("P2"),value.getString("P3"),value.getString("P4"),value.getString("P5"),value.getString("P6"),value.getString("P7"),value.getString("P8"));
                                controller.close();
                            }



                        } catch (Exception E) {
                            Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_LONG).show();

                        }



                    }
                    // Calls the listener directly with a null view and id 0; it reads only the
                    // spinner's selected item, so those arguments are unused. If the prompt entry
                    // is selected, nothing reloads.
                    week_days.getOnItemSelectedListener().onItemSelected(week_days, null, week_days.getSelectedItemPosition(), 0);


                }
              
                else {
                    Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_LONG).show();


                }


            } catch (Exception e) {
                // Reached when the body isn't JSON or the listener call throws; rows deleted or
                // inserted before the throw stay as they are.
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * False when there is no active network as well as when one exists but isn't connected.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Informational only; OK just cancels, and the activity stays open with an empty list.
     */
    private void appNoRecordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassTimeTableActivity.this);
        builder.setTitle(getString(R.string.pop_info));
        builder.setMessage("Hi , We couldn't find Timetable for you. You may sync to view Timetable");
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    /**
     * Sets how the list is drawn, not its data; it is called after each adapter change and sets a
     * new layout manager every time.
     */
    public void populateList() {

        // One column makes the grid a plain vertical list of period cards.
        int mNoOfColumns = 1;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(),mNoOfColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Declares that adapter content changes won't alter the RecyclerView's own size, which
        // lets it skip a relayout of its parent.
        recyclerView.setHasFixedSize(true);
        // Keeps up to twenty off-screen item views; a day with one row has only eight.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);

        //noinspection deprecation
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    }

}
