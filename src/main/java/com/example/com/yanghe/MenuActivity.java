/*
 * Home menu shown after login. It reads the user JSON kept under "user" in the "userinfo"
 * preferences, fills the name, department and line/team labels, and builds a grid from the right
 * codes whose TypeID is "001". A task query sent with the user's key comes back on tastHandler,
 * which lays the grid out either as a narrow block shown with a pending-task list or as a
 * full-width three-column grid. A background version check reports to versionHandler, onStart
 * refreshes line and team through Linehandler, and the popup menu leads to a password change or to
 * logout, which clears stored credentials and unbinds the worker number.
 */
package com.example.com.yanghe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.com.Adapter.ListAdapter;
import com.example.com.Adapter.OutAdapter;
import com.example.com.http.HttpUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Set to this activity in onCreate and used as the Context for adapters, inflation and dip2px,
     * so it is null until onCreate has run.
     */
    private Context con;
    private GridView gridView;
    private ListView lvtask;
    /**
     * icon and iconName are parallel arrays filled by getCodeList: slot i of each belongs to entry
     * i of codeListSelect, and getData reads them by the same index.
     */
    private int[] icon;
    private String[] iconName;
    /**
     * Filled by getData, which appends to it, so it has to be assigned before getData is called.
     */
    private List<Map<String, Object>> dataList;
    private SmartRefreshLayout refresh;
    private TextView more,teamname,depname,username;
    private TextView username_menu,showtask,showtask_ruku;
    private RelativeLayout expendtask,expendtask_ruku;
    private ImageView rightmark,rightmark_ruku;
    private LinearLayout tasks_content;
    private ScrollView myscollview;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * codeList holds the entries behind the grid; onItemClick indexes it by grid position.
     * codeListSelect is only appended to, by getCodeList.
     */
    private JSONArray codeList,codeListSelect=new JSONArray();
    private TextView tv_tasktitle;
    /**
     * Installed versionName, read in onCreate before checkVison starts, because the version check
     * compares the server's version with this value.
     */
    private String appvision="";
    /**
     * Primary key read from the stored user JSON. It is sent as "userPK" in every task query, so
     * it must be set before getAllmodel runs; it stays "" if the key is missing.
     */
    private String userpk="";
    /**
     * Built from the filtered codeList in getAllmodel. It stays null when the stored JSON has no
     * right codes, and tastHandler then counts zero items.
     */
    private ListAdapter adapter;
    /**
     * Request code passed with the permission request and checked again in
     * onRequestPermissionsResult to recognise its answer.
     */
    private static final int WRITE_PERMISSION = 1;
    private static final int READ_PERMISSION = 2;
    private static final int INSTALL_PERMISSION = 3;
    private static final int CAMERA = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, so this call comes first;
        // the framework throws if it comes after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        this.con=this;
        // Registers this activity with the shared Comman helper right after the content view is
        // set.
        Comman.addActivity(this);
        // Asks for write storage, read storage and camera in a single request at every creation of
        // this screen.
        requestWritePermission();

        // The version has to be read before checkVison starts its thread, since that thread
        // compares the server answer with appvision.
        appvision =MenuActivity.getVerName(this);
        System.out.println("=====================当前版本：："+appvision);
        checkVison();

        // Every view used by the handlers is looked up here, before any task or version reply can
        // be handled.
        refresh = (SmartRefreshLayout) findViewById(R.id.refresh);
        more= (TextView) findViewById(R.id.more);
        username= (TextView) findViewById(R.id.name);
        myscollview= (ScrollView) findViewById(R.id.sco);
        lvtask= (ListView) findViewById(R.id.lvtask);
        tv_tasktitle= (TextView) findViewById(R.id.tv_tasktitle);
        teamname= (TextView) findViewById(R.id.teamname);
        depname= (TextView) findViewById(R.id.depname);



        // Private preferences file shared with the login flow. An empty "user" string makes the
        // JSONObject constructor throw, so the labels keep their layout text.
        sharedPreferences = super.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // One editor kept for the life of the activity; onStart hands it to
        // HttpUtil.getLineandTeam.
        editor=sharedPreferences.edit();
        String userinfo = sharedPreferences.getString("user", "").toString();
        try {
            JSONObject user =new JSONObject(userinfo);
            // optString turns both a missing key and a JSON null into the string "null", so the
            // checks below treat those two cases the same way.
            String DepName =user.optString("DepName","null");
            String TeamName =user.optString("TeamName","null");
            // No fallback is given here, so a missing UserName shows as an empty label.
            String UserName =user.optString("UserName");
            String LineName =user.optString("LineName","null");
            // getString throws when UserPK is absent, which jumps to the catch before any label is
            // set and leaves userpk as "".
            userpk =user.getString("UserPK");

            // A present value gets one trailing space, so "A" becomes "A ". An absent one becomes
            // "", so no stray "null" text is shown.
            if(DepName!=null&&!DepName.equals("null")){
                DepName=DepName+" ";
            }else {
                DepName="";
            }
            // Besides the absent cases, a team equal to the literal checked here is also hidden.
            if(TeamName!=null&&!TeamName.equals("null")&&!TeamName.equals("其它")){
                TeamName=TeamName+" ";
            }else {
                TeamName="";
            }
            if(LineName!=null&&!LineName.equals("null")){
                LineName=LineName+" ";
            }else {
                LineName="";
            }
            username.setText(UserName);
            // Line and team are joined with an extra space. With LineName "L1" and TeamName "T2"
            // the label reads "L1  T2 ", with two spaces in the middle.
            teamname.setText(LineName+" "+TeamName);
            depname.setText(DepName);

        } catch (Exception e) {
        }
        // Parses the same raw string again, independently of the try above, so it runs even when
        // the labels could not be filled.
        getAllmodel(userinfo);
        // handleMessage in tastHandler touches gridView. A reply delivered as a message to that
        // handler runs on the main thread only after onCreate returns, by which time this field is
        // set.
        gridView = (GridView) findViewById(R.id.gridViewone);

        gridView.setOnItemClickListener(this);
        more.setOnClickListener(this);
        // Pull-to-refresh repeats the same task query as getAllmodel, and tastHandler lays the
        // grid out again from the new reply.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The refresh indicator is closed at once instead of waiting for the reply, so it
                // never stays open when the request fails.
                refresh.finishRefresh();

                HashMap<String, String> paramsMap=new HashMap<>();
                paramsMap.put("ClassName" ,"UserTaskPage");
                paramsMap.put("ajaxMethod" ,"getTask");
                paramsMap.put("userPK" ,userpk);
                HttpUtil.requestPost(tastHandler, paramsMap);
            }
        });

    }
    /**
     * Converts dp to pixels with the screen density and rounds to nearest by adding 0.5 before
     * truncating. At density 2.625, 90 dp gives 236.25 + 0.5 = 236.75, which becomes 236 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Returns the installed versionName, or "" when the package lookup throws
     * NameNotFoundException.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context
                    .getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Handles the task query reply. msg.obj must be a Boolean, and the string under "data" in the
     * message bundle carries the pending tasks as a JSON array.
     */
    public Handler tastHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A null obj would fail when it is unboxed here, so the sender must always set a
            // Boolean.
            boolean istask = (boolean) msg.obj;//t:有任务待办 f:没有任务待办
            if(istask){
                // raw is the number of columns needed to fit count items in two rows, rounded up.
                // For 7 items raw is 7/2 + 1 = 4, and for 6 items it is 3.
                int count=adapter==null?0:adapter.getCount();
                int raw=0;
                if(count%2==0){
                    raw=count/2;
                }else {
                    raw=(count/2)+1;
                }
                gridView.setAdapter(adapter);
                // Each column is 90 dp wide, so the grid gets exactly raw columns' worth of width.
                // With NO_STRETCH the columns keep that width instead of spreading out.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(con, 90f)*raw, LinearLayout.LayoutParams.WRAP_CONTENT);
                gridView.setLayoutParams(params);
                gridView.setColumnWidth(dip2px(con, 90f)); // 设置列表项宽
                gridView.setStretchMode(GridView.NO_STRETCH);  //设置延伸模式
                tv_tasktitle.setVisibility(View.VISIBLE);
                lvtask.setVisibility(View.VISIBLE);
                // Up to four items go in a single row of count columns, replacing the two-row
                // width. With 3 items the grid is 3 × 90 dp wide; with 0 items the width is zero.
                if(count<=4){
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(dip2px(con, 90f)*count, LinearLayout.LayoutParams.WRAP_CONTENT);
                    gridView.setLayoutParams(params2);
                    gridView.setNumColumns(count);   //设置列
                }else {
                    // More than four items use raw columns, which gives two rows. With 7 items
                    // that is 4 columns, filled as 4 + 3.
                    gridView.setNumColumns(raw);
                }
                Bundle bun=msg.getData();
                String data=bun.getString("data");
                // Only a non-empty payload is parsed. If parsing fails, the catch leaves the list
                // with whatever adapter it already had.
                if(!data.equals("")){
                    try {
                        JSONArray ja=new JSONArray(data);
                        OutAdapter ba=new OutAdapter(con,ja);
                        lvtask.setAdapter(ba);
                    }catch (Exception e){}
                }
            }else {
                gridView.setAdapter(adapter);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm); //屏幕宽度
                tv_tasktitle.setVisibility(View.GONE);
                lvtask.setVisibility(View.GONE);
                lvtask.setAdapter(null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                gridView.setLayoutParams(params);
                // Each column is one third of the width in pixels. On a 1080 px wide screen that
                // is 360 px, and the integer division drops any remainder.
                gridView.setColumnWidth(dm.widthPixels / 3); // 设置列表项宽
                gridView.setStretchMode(GridView.NO_STRETCH);  //设置延伸模式
                gridView.setNumColumns(3);   //设置列
                // The scroll reset is posted rather than run directly, so it executes after the
                // layout changes above are applied and the view starts at the top.
                myscollview.post(new Runnable() {
                    @Override
                    public void run() {
                        myscollview.scrollTo(0, 0);
                    }
                });
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Keeps only the right codes whose TypeID is "001", in their original order, then builds the
     * grid adapter and sends the first task query.
     */
    public void getAllmodel(String userinfo) {
        try {
            JSONObject user =new JSONObject(userinfo);
            // optJSONArray returns null when the key is missing. The length call then throws, the
            // catch ends the method, and no adapter is built and no query is sent.
            JSONArray jsonArray =user.optJSONArray("MobileRightCodeList");

            // With an empty array no query is sent, so tastHandler never runs and the grid keeps
            // no adapter.
            if(jsonArray.length() > 0){
                codeList=new JSONArray();

                for(int i = 0; i < jsonArray.length(); i++){
                    // optJSONObject gives null for an element that is not an object. The next line
                    // then throws and aborts the whole loop through the catch.
                    JSONObject jo =jsonArray.optJSONObject(i);//得到json 数组中的一个数据的json对象
                    if(jo.optString("TypeID").equals("001")){
                        codeList.put(jo);
                    }
                }
                // Even when no entry passed the filter, an empty adapter is still built and the
                // query is sent, so tastHandler sees a count of 0.
                adapter=new ListAdapter(con,codeList);
                HashMap<String, String> paramsMap=new HashMap<>();
                paramsMap.put("ClassName" ,"UserTaskPage");
                paramsMap.put("ajaxMethod" ,"getTask");
                paramsMap.put("userPK" ,userpk);
                HttpUtil.requestPost(tastHandler, paramsMap);
            }
        }catch (Exception e){

        }
    }
    /**
     * Replaces codeList with the full, unfiltered array from the user JSON, then copies into
     * codeListSelect each entry whose MobileRightCode is in the listed set, keeping input order.
     */
    public void getCodeList(String userinfo) {
        try {
            JSONObject user =new JSONObject(userinfo);
            // A missing key leaves codeList null, and the loop condition then throws
            // NullPointerException. Only JSONException is caught below, so that escapes to the
            // caller.
            codeList = user.optJSONArray("MobileRightCodeList");
            for(int i=0;i<codeList.length();i++){
                JSONObject codejo=codeList.optJSONObject(i);
                // opt returns null for a missing MobileRightCode, so toString throws here for such
                // an entry. Entries with unlisted codes are skipped silently.
                String code=codejo.opt("MobileRightCode").toString();
                if(code.equals("001001001")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001002")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001003")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001004")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001005")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001006")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001007")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001008")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001009")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001010")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001012")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001013")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001014")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001015")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001016")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001017")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001018")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001019")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001020")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001021")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001022")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001023")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001024")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001025")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001026")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001027")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001028")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001029")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001030")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001031")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001032")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001033")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001035")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001037")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001001038")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001002001")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001002002")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001002003")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001002004")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001002005")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001002006")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001002007")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001002008")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001002009")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001002010")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001002011")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001002012")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001002013")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001002015")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001002016")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001004001")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004002")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004003")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004004")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004005")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004006")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004007")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004008")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004009")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004010")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004011")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004012")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004013")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004014")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004015")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004016")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004017")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004018")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004019")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004020")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004021")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004022")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001004023")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001003001")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003002")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003003")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003004")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001003005")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001003006")){
                    codeListSelect.put(codejo);
                }
                else if(code.equals("001003007")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003008")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003009")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003010")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003011")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003012")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003013")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003014")){
                    codeListSelect.put(codejo);
                }else if(code.equals("001003015")){
                    codeListSelect.put(codejo);
                }

            }
            // The arrays are sized only after filtering, so their length always equals the number
            // of selected entries.
            icon=new int[codeListSelect.length()];
            iconName=new String[codeListSelect.length()];
            // Every code admitted by the first loop has a branch here, so each slot gets an icon
            // and a label. Labels are not unique across codes, so only the code tells two entries
            // apart.
            for(int i=0;i<codeListSelect.length();i++){
                JSONObject jo=codeListSelect.optJSONObject(i);
                String code=jo.opt("MobileRightCode").toString();
                if(code.equals("001001001")){
                    icon[i]=R.mipmap.tiegm;
                    iconName[i]="上盖";
                }else if(code.equals("001001002")){
                    icon[i]=R.mipmap.jwloksh;
                    iconName[i]="机物料领用审核";
                }else if(code.equals("001001003")){
                    icon[i]=R.mipmap.buliliaook;
                    iconName[i]="补领料确认";
                }else if(code.equals("001001004")){
                    icon[i]=R.mipmap.tuiliaook;
                    iconName[i]="退料确认";
                }else if(code.equals("001001005")){
                    icon[i]=R.mipmap.songl;
                    iconName[i]="扫码发料";
                }else if(code.equals("001001006")){
                    icon[i]=R.mipmap.tlrk;
                    iconName[i]="退料入库";
                }else if(code.equals("001001007")){
                    icon[i]=R.mipmap.bjokls;
                    iconName[i]="箱盒接收";
                }else if(code.equals("001001008")){
                    icon[i]=R.mipmap.penmajy;
                    iconName[i]="喷码检验";
                }else if(code.equals("001001009")){
                    icon[i]=R.mipmap.feicipinok;
                    iconName[i]="废次品确认";
                }else if(code.equals("001001010")){
                    icon[i]=R.mipmap.xhpd;
                    iconName[i]="箱盒盘点";
                }else if(code.equals("001001012")){
                    icon[i]=R.mipmap.wljs;
                    iconName[i]="物料接收记录";
                }
                else if(code.equals("001001013")){
                    icon[i]=R.mipmap.wljs;
                    iconName[i]="上瓶";
                }

                else if(code.equals("001001014")){
                    icon[i]=R.mipmap.bzllyjs;
                    iconName[i]="班组领料员接收";
                }
                else if(code.equals("001001015")){
                    icon[i]=R.mipmap.cjllyjs;
                    iconName[i]="车间领料员接收";
                }
                else if(code.equals("001001016")){
                    icon[i]=R.mipmap.xhckzz;
                    iconName[i]="工单箱盒查看";
                }
                else if(code.equals("001001017")){
                    icon[i]=R.mipmap.xhckxty;
                    iconName[i]="工单箱盒查看";
                }
                else if(code.equals("001001018")){
                    icon[i]=R.mipmap.wljs;
                    iconName[i]="箱盒绑定产线";
                }
                else if(code.equals("001001019")){
                    icon[i]=R.mipmap.xhfl;
                    iconName[i]="箱盒发料";
                }
                else if(code.equals("001001020")){
                    icon[i]=R.mipmap.xhfl;
                    iconName[i]="上内塞";
                }else if(code.equals("001001021")){
                    icon[i]=R.mipmap.penmajy;
                    iconName[i]="二维码校验";
                }else if(code.equals("001001022")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="工单信息";
                }else if(code.equals("001001023")){
                    icon[i]=R.mipmap.dianjian;
                    iconName[i]="异常信息";
                }else if(code.equals("001001024")){
                    icon[i]=R.mipmap.dianjian;
                    iconName[i]="容量测量";
                }else if(code.equals("001001025")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="库存查询";
                }else if(code.equals("001001026")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="质量考核日报表";
                }else if(code.equals("001001027")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="无二维码发料";
                }else if(code.equals("001001028")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="投诉信息";
                }else if(code.equals("001001029")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="包材零头赋码";
                }else if(code.equals("001001030")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="盖喷码检验";
                }else if(code.equals("001001031")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="瓶喷码检验";
                }else if(code.equals("001001032")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="盒喷码检验";
                }else if(code.equals("001001033")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="箱喷码检验";
                }else if(code.equals("001001035")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="大奖确认";
                }else if(code.equals("001001037")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="人工拉酒";
                }else if(code.equals("001001038")){
                    icon[i]=R.mipmap.chakangd;
                    iconName[i]="物料配送记录";
                }
                else if(code.equals("001002001")){
                    icon[i]=R.mipmap.dianjian;
                    iconName[i]="点检";
                }else if(code.equals("001002002")){
                    icon[i]=R.mipmap.dianjianshenh;
                    iconName[i]="点检审核";
                }else if(code.equals("001002003")){
                    icon[i]=R.mipmap.baoyang;
                    iconName[i]="保养";
                }else if(code.equals("001002004")){
                    icon[i]=R.mipmap.baoyangsheh;
                    iconName[i]="保养审核";
                }else if(code.equals("001002005")){
                    icon[i]=R.mipmap.baoyangjh;
                    iconName[i]="保养计划";
                }else if(code.equals("001002006")){
                    icon[i]=R.mipmap.weixiu;
                    iconName[i]="维修";
                }else if(code.equals("001002007")){
                    icon[i]=R.mipmap.sqwx;
                    iconName[i]="申请外协";
                }else if(code.equals("001002008")){
                    icon[i]=R.mipmap.xzwx;
                    iconName[i]="协助维修";
                }
                else if(code.equals("001002009")){
                    icon[i]=R.mipmap.bjsq;
                    iconName[i]="备件申请";
                }
                else if(code.equals("001002010")){
                    icon[i]=R.mipmap.bjok;
                    iconName[i]="备件确认";
                }
                else if(code.equals("001002011")){
                    icon[i]=R.mipmap.bjsh;
                    iconName[i]="备件审核";
                }
                else if(code.equals("001002012")){
                    icon[i]=R.mipmap.bjxg;
                    iconName[i]="我的备件申请";
                }else if(code.equals("001002013")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="扫码入库";
                }
                else if(code.equals("001002015")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="设备改造";
                }
                else if(code.equals("001002016")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="备件生命周期管理";
                }
                else if(code.equals("001004001")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="原辅料让步审核";
                }else if(code.equals("001004002")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="卸货完成";
                }else if(code.equals("001004003")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="取样确认";
                }else if(code.equals("001004004")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="留样管理";
                }else if(code.equals("001004005")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="药品出库单";
                }else if(code.equals("001004006")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="盘点工单";
                }else if(code.equals("001004007")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="仪器设备使用记录";
                }else if(code.equals("001004008")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="理化检验确认";
                }else if(code.equals("001004009")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="原酒检测";
                }else if(code.equals("001004010")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="原辅料检测确认";
                }else if(code.equals("001004011")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="原辅料检测";
                }else if(code.equals("001004012")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="半成品检测";
                }else if(code.equals("001004013")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="半成品散酒检测";
                }else if(code.equals("001004014")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="实验室成品酒检测";
                }else if(code.equals("001004015")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="打假酒检测";
                }else if(code.equals("001004016")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="葡萄酒检测";
                }else if(code.equals("001004017")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="全检小样检测";
                }else if(code.equals("001004018")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="外购物资检测";
                }else if(code.equals("001004019")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="微生物检测";
                }else if(code.equals("001004020")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="委托检验";
                }else if(code.equals("001004021")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="优原酒检测";
                }else if(code.equals("001004022")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="曲质调拨检测";
                }else if(code.equals("001004023")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="酒水调拨检测";
                }
                else if(code.equals("001003001")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="入库包材检验";
                }else if(code.equals("001003002")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="在库包材检验";
                }else if(code.equals("001003003")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="成品巡检";
                }else if(code.equals("001003004")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="成品工序检";
                }
                else if(code.equals("001003005")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="周期性巡检";
                }
                else if(code.equals("001003006")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="入库成品酒检验";
                }
                else if(code.equals("001003007")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="在库成品酒检验";
                }else if(code.equals("001003008")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="退货成品酒检验";
                }else if(code.equals("001003009")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="生产异常处理";
                }else if(code.equals("001003010")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="留样管理";
                }else if(code.equals("001003011")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="在线次品处理";
                }else if(code.equals("001003012")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="新产品评审";
                }else if(code.equals("001003013")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="外购酒检测";
                }else if(code.equals("001003014")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="包材调拨检验";
                }else if(code.equals("001003015")){
                    icon[i]=R.mipmap.bjshls;
                    iconName[i]="在库包材复检报检";
                }



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the parallel icon and iconName arrays into one map per item, under the keys "image"
     * and "text", and returns the same list it appended to. getCodeList must have filled the
     * arrays first.
     */
    private List<Map<String, Object>> getData() {
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<>();//Map 里面放着一个item项
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            dataList.add(map);
        }
        return dataList;
    }
    /**
     * The grid position indexes codeList directly. This lines up because the grid adapter was
     * built from that same array in getAllmodel.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject jo=codeList.optJSONObject(position);

     String code=jo.opt("MobileRightCode").toString();

            Intent intent = new Intent();
            // MainActivity receives the entry's Src as "url", its code as "code" and its
            // MobileRightName as "title". Missing strings arrive as "".
            intent.putExtra("url",jo.optString("Src"));
            intent.putExtra("code",code);
            intent.putExtra("title",jo.optString("MobileRightName"));
            intent.setClass(this, MainActivity.class);
            startActivity(intent);

    }
      /**
       * Popup entries, looked up again each time the popup is inflated. They share the activity's
       * onClick with the "more" label.
       */
      private   TextView exit,changepassword;

    @Override
    public void onClick(View v) {

        // A single listener serves three views and tells them apart by view id, so any new
        // clickable view needs its own case here.
        switch (v.getId()) {
            case R.id.changepassword:// 改密码
                Intent in = new Intent(con, ChangePasswordActivity.class);
                startActivity(in);
                break;
            case R.id.exit:// 退出
                showExitDialog();
                break;
            case R.id.more:
                showPopupWindow(v);
                break;
        }
    }

    /**
     * Inflates a fresh popup on every call, 400 × 300 px and focusable, shown below the tapped
     * view and shifted 100 px to the right.
     */
    public void showPopupWindow(View v) {
        View contentView = LayoutInflater.from(con).inflate(R.layout.layout_popwindow, null);
        exit=(TextView) contentView.findViewById(R.id.exit);
        changepassword=(TextView) contentView.findViewById(R.id.changepassword);
        exit.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        final PopupWindow popupWindow = new PopupWindow(contentView, 400, 300, true);
        // A background is set alongside outside-touchable, so a touch outside the popup closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, 100, 0);
      }
    //Android6.0以后版本动态权限申请的设置
    private void requestWritePermission(){
        // one request: a second one made while the first is pending is cancelled
        ActivityCompat.requestPermissions(MenuActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},WRITE_PERMISSION);
    }
    /**
     * grantResults follows the order of the requested permissions, so index 0 is the answer for
     * write storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // an interrupted request delivers empty results
        if (requestCode == WRITE_PERMISSION && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }
    /**
     * Reply to the unbind call made at logout. Success and failure lead to the same toast and a
     * move to LoginActivity, and finish keeps back from returning here.
     */
    Handler unbindHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            boolean isloginsuccess = (boolean) msg.obj;
            if(isloginsuccess){
                Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                finish();
            }else {
                Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                finish();
            }
        }
    };
    /**
     * The stored user, login flag and password are removed one commit at a time before the unbind
     * call. WorkerNum is kept and read back after the removals.
     */
    private  void showExitDialog(){
        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle("是否退出")
                .setMessage("")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPreferences.edit().remove("user").commit();
                        sharedPreferences.edit().remove("login").commit();
                        sharedPreferences.edit().remove("password").commit();
                        String WorkerNum= sharedPreferences.getString("WorkerNum", "").toString();
                        // WorkerNum is "" when it was never stored, and that empty value is what
                        // gets sent.
                        HttpUtil.unbindWorknumber(unbindHandler,WorkerNum);

                    }
                }).setNegativeButton("取消",null).create();
        dialog.show();
        // The dialog's buttons exist only after show(), so the colours are set after it; getButton
        // gives null before then.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }
    /**
     * Reacts only to true. It shows an update prompt that cannot be cancelled, and false does
     * nothing.
     */
    Handler versionHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            boolean isloginsuccess = (boolean) msg.obj;
            if (isloginsuccess) {
                AlertDialog.Builder  builder = new AlertDialog.Builder(MenuActivity.this);
                builder.setTitle("温馨提示!");
                builder.setMessage("是否要更新");
                builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The prompt is closed, the "updating" dialog appears, and then
                        // DownLoadServerice is started; Comman.dowloadurl was set by checkVison
                        // before this message was sent.
                        dialog.dismiss();
                        updateDialog();
                        Intent intent = new Intent(MenuActivity.this,DownLoadServerice.class);
                        startService(intent);
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    };
  /**
   * Network access on the main thread is not allowed on Android, so the request runs on a new
   * thread and hands its result to versionHandler.
   */
  public void checkVison(){
      new Thread(new Runnable() {
          @Override
          public void run() {
              String strResult="";
              try {
                  JSONObject jo=new JSONObject();
                  // The query is a JSON object added to the URL as the jsonString parameter, using
                  // the object's toString form.
                  jo.put("Version","1.0.1");
                  jo.put("AppType", 1);
                  URL url  =new URL(Comman.loginIp+"/MesService.svc/getNewVersion?jsonString="+jo);
                  HttpURLConnection conn= (HttpURLConnection) url.openConnection();
                  conn.setRequestMethod("GET");
                  conn.setConnectTimeout(10*1000);
                  // A message is sent only for HTTP 200. Any other status, or any exception, ends
                  // the thread quietly with no prompt shown.
                  if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                      InputStream inputStream=conn.getInputStream();
                      strResult= ReadStream(inputStream);
                      System.out.println("=====================服务器返回的信息：："+strResult);
                      JSONObject myJsonObject = new JSONObject(strResult);//解析返回的字符串
                      System.out.println("=====================服务器返回的json：："+myJsonObject);
                      // The body wraps its result under "d". It is turned back into a string and
                      // parsed again, so it works whether "d" holds an object or a JSON string.
                      JSONObject ja=new JSONObject(myJsonObject.opt("d").toString());
                      System.out.println("=====================服务器返回的array：："+ja);
                      String returncode=ja.opt("code").toString();
                      Message msg=Message.obtain();
                      if(returncode.equals("1")) {
                          JSONObject jadata = new JSONObject(ja.opt("data").toString());
                          String serverVison = jadata.opt("Version").toString();
                          // Any difference counts, not only a newer one. With appvision "1.0.2", a
                          // server version of "1.0.3" and one of "1.0.1" both prompt an update.
                          if (!serverVison.equals(appvision)) {
                              msg.obj=true;
                              // The download path is stored before sendMessage, so it is ready
                              // when the prompt's button starts the service.
                              Comman.dowloadurl  = jadata.opt("Path").toString();
                          }else {
                              msg.obj=false;
                          }
                      }else {
                          msg.obj=false;
                      }
                      versionHandler.sendMessage(msg);
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
      }).start();
  }
  /**
   * Progress notice for an update in progress. Its positive button has an empty label and does
   * nothing, and with cancelling disabled back cannot close it either.
   */
  public void  updateDialog(){
      AlertDialog.Builder  builder = new AlertDialog.Builder(MenuActivity.this);
      builder.setTitle("温馨提示!");
      builder.setMessage("正在更新...");
      // AlertDialog hides a button whose text is empty, so this button is not displayed.
      builder.setPositiveButton("", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int i) {

          }
      });
      builder.setCancelable(false);
      builder.create().show();
  }
  /**
   * Reads the stream to the end in chunks of up to 1024 bytes, closes it, and decodes the bytes
   * with the platform default charset, which is UTF-8 on Android.
   */
  public static String ReadStream(InputStream in) throws Exception
  {
      byte[] buffer = new byte[1024];
      int len = 0;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // read returns -1 at the end of the stream, which ends the loop. A 2500-byte body might
      // arrive as 1024, 1024 and 452 bytes, though read may return fewer bytes at a time.
      while((len = in.read(buffer))>0)
      {
          baos.write(buffer, 0, len);
      }
      in.close();
      return new String(baos.toByteArray());
  }
  /**
   * Runs after the line and team lookup started in onStart. On success it reads "user" back from
   * preferences, since the editor was handed to that lookup, and fills the labels again.
   */
  Handler Linehandler=new Handler(){
      @Override
      public void handleMessage(Message msg) {
          boolean success = (boolean) msg.obj;
          if(success){
              String userinfo = sharedPreferences.getString("user", "").toString();
              System.out.println("=====================刷新后的json：："+userinfo);
              try {
                  JSONObject juser =new JSONObject(userinfo);
                  // Unlike onCreate, no "null" fallback and no trailing space are used for the
                  // department here; a missing value shows as "".
                  String DepName =juser.optString("DepName");
                  String linename=  juser.optString("LineName","null");
                  String TeamName =juser.optString("TeamName","null");
                  String UserName =juser.optString("UserName");
                  if(TeamName!=null&&!TeamName.equals("null")&&!TeamName.equals("其它")){
                      TeamName=TeamName+" ";
                  }else {
                      TeamName="";
                  }
                  if(linename!=null&&!linename.equals("null")){
                      linename=linename+" ";
                  }else {
                      linename="";
                  }
                  username.setText(UserName);
                  teamname.setText(linename+" "+TeamName);
                  depname.setText(DepName);
              }catch (Exception e){}
          }
      }
  };
    /**
     * Time of the last back press that showed the warning. Starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;
    @Override
    public void onStart() {
        // Clears the app's notifications from the push library each time the screen becomes
        // visible.
        JPushInterface.clearAllNotifications(con);
        Log.i("Menuactivity", "onStart: ");
        super.onStart();
        // sharedPreferences was set in onCreate, which always runs before onStart. The lookup
        // therefore repeats on every return to this screen.
        String WorkerNum= sharedPreferences.getString("WorkerNum", "").toString();
        HttpUtil.getLineandTeam(Linehandler,WorkerNum,editor);
    }
    @Override
    protected void onRestart() {
        Log.i("Menuactivity", "onRestart: ");
        super.onRestart();
    }
    @Override
    protected void onResume() {
        Log.i("Menuactivity", "onResume: ");
        super.onResume();
    }
    @Override
    protected void onPause() {
        Log.i("Menuactivity", "onPause: ");
        super.onPause();
    }
    @Override
    public void onStop() {
        Log.i("Menuactivity", "onStop: ");
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.i("Menuactivity", "onDestroy: ");
        super.onDestroy();
    }
    /**
     * 退出按钮的监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is handled; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit. A press at 10000 ms warns; a second at 11500 ms
            // (1500 apart) exits, but one at 12500 ms warns again and resets the clock.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再点一次退出！", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process after finish, not just this activity.
                System.exit(0);
            }
            // Returning true consumes the key, so the default back behaviour never runs for either
            // press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the app's notification settings, choosing the extras by Android version, and falls
     * back to the app details page below Android 5.0.
     */
    private void gotoSet() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0引导
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE,getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // android 5.0-7.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // From 5.0 to 7.x the package and uid are passed under the "app_package" and "app_uid"
            // extras, while 8.0 and later use the platform's package extra.
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else { // 其他
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // The new-task flag lets the settings screen start as a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
