/*
 * Collects and checks the quantity split for one inspection lot and posts it as SOAP requests. The
 * lot data comes from the static mapSAP and mapMES maps on ScanActivity1, keyed by
 * ScanActivity1.PRUEFLOS. init fills the form and may start a background loss-rate request, which
 * Handlerloss turns into a percentage and a loss quantity. commitDataToSAP validates the form and
 * builds two envelopes: the quantity envelope goes to toMes, whose reply is only logged, and the
 * stock envelope goes to toSap, whose reply sapHandler parses. Network calls run on plain threads
 * and hand their results back through Handlers created on the main thread, and the repeat flag
 * blocks a second submission.
 */
package com.example.com.yanghe;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.com.yhscan.dao.InspectLotManger;
import com.example.com.yhscan.dao.LgortManger;
import com.example.com.yhscan.dao.LossManger;
import com.example.com.yhscan.entity.Lgort;
import com.example.com.yhscan.entity.LossRate;
import com.example.com.yhscan.util.HttpPostUtils;
import com.example.com.yhscan.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Both ScanActivity1.mapSAP and ScanActivity1.mapMES must hold an entry for ScanActivity1.PRUEFLOS
 * before this screen starts, because init, commitDataToSAP and Handlerloss call get(...) on them
 * and use the result without a null check.
 */
public class SendActivity extends AppCompatActivity implements IParamters {
    public ListView lgortListV;
    TextView DefectInfoText;
    TextView DestoryCountText;
    EditText budat;
    EditText checkQuantity;
    EditText grund;
    EditText lgort;
    /**
     * Holds the storage-location strings loaded by the most recent showLgortList call, in the same
     * order as the rows of lgortListV.
     */
    public Object[] lgortListDatas;
    View lgort_btn;
    EditText lmenge01;
    EditText lmenge04;
    EditText lmenge07;
    EditText lmenge08;
    /**
     * Handlerloss fills this field from the loss-rate reply, and the user can still edit it. Its
     * text is submitted as LOSS_NUM only when it is non-empty.
     */
    EditText loss_num;
    View timeView;
    private LossManger dbManger;
    private InspectLotManger inspectLotManger;
    private String lossRate;
    /**
     * Both request IDs are generated once in init. Every submission from the same screen instance
     * therefore carries the same IM_REQID and ZREQITEM, and a newly created screen gets fresh
     * ones.
     */
    String IM_REQID;
    String ZREQITEM;

    /**
     * init must run after setContentView, because every findViewById call inside it needs the
     * inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_1);
        init();
    }

    /**
     * Binds the views, fills them from the shared lot maps, chooses whether to fetch a loss rate,
     * sets the default posting date and attaches the date and storage-location button listeners.
     * It must finish before any submit, because commitDataToSAP reads the fields it assigns.
     */
    public void init() {
        // An upper-cased random UUID is 36 characters long: 32 hex digits and 4 hyphens.
        IM_REQID = UUID.randomUUID().toString().toUpperCase();
        ZREQITEM = UUID.randomUUID().toString().toUpperCase();
        Log.i("--提示---", IM_REQID + "-==-" + ZREQITEM);


        dbManger = LossManger.getInstance(this);
        inspectLotManger = InspectLotManger.getInstance(this);
        lmenge07 = (EditText) findViewById(R.id.lmenge07);
        lmenge08 = (EditText) findViewById(R.id.lmenge08);
        lmenge01 = (EditText) findViewById(R.id.lmenge01);
        lmenge04 = (EditText) findViewById(R.id.lmenge04);
        grund = (EditText) findViewById(R.id.grund);
        lgort = (EditText) findViewById(R.id.lgort);
        checkQuantity = (EditText) findViewById(R.id.CheckQuantity);
        DestoryCountText = (TextView) findViewById(R.id.destoryCount);
        DefectInfoText = (TextView) findViewById(R.id.DefectInfo);
        // Pre-fills the storage location from the SAP entry. The user can replace it through the
        // list opened by lgort_btn.
        String lagortvorg = ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getLAGORTVORG();
        lgort.setText(lagortvorg);
        String CheckQuantityText = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getCheckQuantity();
        String partName = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getPart_name();

        String storage = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getStorage();
        String LOSMENGE = ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getLOSMENGE();
        String DestoryCount = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getDestoryCount();
        String DefectInfo = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getDefectInfo();
        DestoryCountText.setText(DestoryCount);
        DefectInfoText.setText(DefectInfo);
        // The sample summary replaces the layout text only when a check quantity exists. For
        // example, partName "A", LOSMENGE "100" and CheckQuantity "5" display "A-100-5(抽样量)" on
        // several lines.
        if (StringUtil.isNotNull(CheckQuantityText)) {
            CheckQuantityText = partName + "-" + LOSMENGE + "-" + CheckQuantityText + "(抽样量)";
            checkQuantity.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            checkQuantity.setGravity(Gravity.TOP);
            checkQuantity.setSingleLine(false);
            checkQuantity.setHorizontallyScrolling(false);
            checkQuantity.setText(CheckQuantityText);
        }
        // Only the exact text "false" disables these two inputs, and commitDataToSAP then forces
        // both to "0". Any other value, including null, leaves them enabled.
        if ("false".equals(storage)) {
            lmenge08.setEnabled(false);
            lmenge01.setEnabled(false);
        }
        // The sample summary is display-only and is never read back during submission.
        checkQuantity.setEnabled(false);
        loss_num = (EditText) findViewById(R.id.loss_num);

        // FactoryID must be assigned before getLoss_num starts its thread, because that thread
        // copies the field into the request JSON.
        FactoryID = Comman.getFactoryId(this);
        // For factory "YH", a loss rate is requested only for the part numbers listed in the
        // cases, and every case makes the same call. Any other part number shows a toast, and
        // loss_num stays empty unless typed. All other factories always request a rate.
        if ("YH".equals(FactoryID)) {
            String part_number = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getPart_number();
            switch (part_number) {
                case "000000500501000578":
                    getLoss_num();
                    break;
                case "000000500501000638":
                    getLoss_num();
                    break;
                case "000000500501000579":
                    getLoss_num();
                    break;
                case "000000500501000580":
                    getLoss_num();
                    break;
                case "000000500501000581":
                    getLoss_num();
                    break;
                case "000000500501000587":
                    getLoss_num();
                    break;
                case "000000500501000588":
                    getLoss_num();
                    break;
                case "000000500501000254":
                    getLoss_num();
                    break;
                case "000000500601000385":
                    getLoss_num();
                    break;
                case "000000500601000400":
                    getLoss_num();
                    break;
                case "000000500601000386":
                    getLoss_num();
                    break;
                case "000000500601000401":
                    getLoss_num();
                    break;
                case "000000500601000104":
                    getLoss_num();
                    break;
                case "000000500601000321":
                    getLoss_num();
                    break;
                case "000000500601000105":
                    getLoss_num();
                    break;
                case "000000500601000322":
                    getLoss_num();
                    break;
                default:
                    Toast.makeText(this, "此物料暂不查询扣损率", Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            getLoss_num();
        }
        // The posting date starts at initCancelDate and the field stays disabled, so only the date
        // picker below can change it.
        budat = (EditText) findViewById(R.id.budat);
        String nowDateStr = initCancelDate();
        budat.setText(nowDateStr);
        budat.setEnabled(false);
        timeView = findViewById(R.id.time);
        lgort_btn = findViewById(R.id.lgort_btn);
        // The picker opens on the current date of a CHINA-locale calendar.
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar cal = Calendar.getInstance(Locale.CHINA);
                int nowYear = cal.get(Calendar.YEAR);
                int nowMonth = cal.get(Calendar.MONTH);
                int nowDay = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog pickerDialog = new DatePickerDialog(SendActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                String monthStr, dayStr;
                                // DatePicker months are zero-based, so the month is incremented
                                // first. Both parts are then zero-padded: month index 2 and day 5
                                // become "03" and "05", which matches the yyyy-MM-dd text from
                                // initCancelDate.
                                monthOfYear++;
                                if (monthOfYear < 10) {
                                    monthStr = "0" + monthOfYear;
                                } else {
                                    monthStr = String.valueOf(monthOfYear);
                                }
                                if (dayOfMonth < 10) {
                                    dayStr = "0" + dayOfMonth;
                                } else {
                                    dayStr = String.valueOf(dayOfMonth);
                                }
                                String date = year + "-" + monthStr + "-" + dayStr;
                                // The field is enabled only around setText and then disabled
                                // again, so direct typing stays blocked.
                                budat.setEnabled(true);
                                budat.setText(date);
                                budat.setEnabled(false);
                            }
                        }
                        , nowYear, nowMonth, nowDay);
                pickerDialog.show();
            }
        });
        lgort_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showLgortList();
            }
        });

    }

    /**
     * Returns today's date as yyyy-MM-dd, except on the last day of the month, when it returns the
     * next day. For example, on day 30 of a 30-day month it returns day 1 of the following month.
     * The check compares the two formatted strings, so only the calendar day matters.
     */
    public String initCancelDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // 获取当前月最后一天
        Calendar ca = Calendar.getInstance();
        // getActualMaximum gives the real length of the current month, from 28 to 31, so leap
        // years and short months are handled.
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
        String last = format.format(ca.getTime());

        // 获取当前时间
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        String beginTime = format.format(cal.getTime());
        if (last.equals(beginTime)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            beginTime = format.format(cal.getTime());
        }
        return beginTime;
    }

    //扣损率,扣损量
    TextView lossString;

    /**
     * The signature matches an Android click callback. Each check that fails shows a dialog, sets
     * repeat back to true and returns, so the user can correct the input and tap again. The checks
     * run in this order: loss quantity, LMENGE07, LMENGE08, LMENGE01, LMENGE04 with its reason,
     * storage location, date, and finally the total against the lot size. After both requests
     * start, repeat stays false, so later taps on this screen only show the duplicate-submission
     * toast.
     */
    public void commitDataToSAP(View view) {
        if (repeat) {
            repeat = false;
            Map<String, String> params = new HashMap<String, String>();
            String budatText = budat.getText().toString();
            String loss_numText = loss_num.getText().toString();
            String lmenge07Text = lmenge07.getText().toString();
            String lgortText = lgort.getText().toString();
            String storage = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getStorage();
            String losmenge = ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getLOSMENGE();
            // The lot size from SAP is parsed as a BigDecimal so that the total check below uses
            // exact decimal arithmetic.
            BigDecimal losmengeV = new BigDecimal(losmenge);


            // The loss quantity is optional. When it is empty, no LOSS_NUM key is added, and
            // setRequestData leaves that element out.
            if (StringUtil.isNotNull(loss_numText)) {
                if (!StringUtil.isNumber(loss_numText)) {
                    showExitDialog("提示", "扣损量为数字,请正确填写!");
                    repeat = true;
                    return;
                } else {
                    params.put("LOSS_NUM", loss_numText);
                }
            }
            // The return quantity is required whatever the storage flag is.
            if (StringUtil.isNull(lmenge07Text) || !StringUtil.isNumber(lmenge07Text)) {
                showExitDialog("提示", "退货交货量为数字,必须填写该值!");
                repeat = true;
                return;
            } else {
                params.put("LMENGE07", lmenge07Text);
            }

            String lmenge08Text = lmenge08.getText().toString();
            // When storage is "true", the concession quantity must be a number. When it is
            // "false", the disabled field's text is replaced by "0".
            if ("true".equals(storage)) {
                if (StringUtil.isNull(lmenge08Text) || !StringUtil.isNumber(lmenge08Text)) {
                    showExitDialog("提示", "让步接收量为数字,必须填写该值!");
                    repeat = true;
                    return;
                }
            } else if ("false".equals(storage)) {
                lmenge08Text = "0";

            }
            params.put("LMENGE08", lmenge08Text);

            String lmenge01Text = lmenge01.getText().toString();

            if ("true".equals(storage)) {
                if (StringUtil.isNull(lmenge01Text) || !StringUtil.isNumber(lmenge01Text)) {
                    showExitDialog("提示", "非限制使用量为数字,必须填写该值!");
                    repeat = true;
                    return;
                }

            } else if ("false".equals(storage)) {

                lmenge01Text = "0";
                params.put("LMENGE01", lmenge01Text);

            }
            params.put("LMENGE01", lmenge01Text);

            String lmenge04Text = lmenge04.getText().toString();
            String grundText = grund.getText().toString();
            // When storage is "true", an empty blocked quantity counts as "0". A non-empty value
            // must be numeric, and any text other than exactly "0" needs a reason in grund. For
            // example, "5" with an empty reason is rejected, while "0" is accepted.
            if ("true".equals(storage)) {
                if (StringUtil.isNull(lmenge04Text)) {
                    lmenge04Text = "0";
                    params.put("LMENGE04", lmenge04Text);
                } else {
                    if (!StringUtil.isNumber(lmenge04Text)) {
                        showExitDialog("提示", "冻结库存为数字!");
                        repeat = true;
                        return;
                    }
                    if (!"0".equals(lmenge04Text) && StringUtil.isNull(grundText)) {
                        showExitDialog("提示", "必须填写冻结原因!");
                        repeat = true;
                        return;
                    }
                }

            } else if ("false".equals(storage)) {
                lmenge04Text = "0";
                params.put("LMENGE04", lmenge04Text);

            }
            params.put("LMENGE04", lmenge04Text);
            // GRUND is sent on every submission, even when empty, and setRequestData escapes it
            // for XML.
            params.put("GRUND", grundText);
            if (StringUtil.isNull(lgortText)) {
                showExitDialog("提示", "库位未填写");
                repeat = true;
                return;
            } else {
                params.put("LGORT", lgortText);
            }
            if (StringUtil.isNull(budatText)) {
                showExitDialog("提示", "过账日期未填写");
                repeat = true;
                return;
            } else {
                params.put("BUDAT", budatText);
            }

            String MENGENEINH = ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getMENGENEINH();
            String ZMESJYP = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getZMESJYP();
            BigDecimal lmenge07V = new BigDecimal(lmenge07Text);
            BigDecimal lmenge08V = new BigDecimal(lmenge08Text);
            BigDecimal lmenge01V = new BigDecimal(lmenge01Text);
            BigDecimal lmenge04V = new BigDecimal(lmenge04Text);
            // All four quantities must add up exactly to the lot size. compareTo ignores scale, so
            // "100" and "100.0" count as equal. For example, a lot size of 100 with 60 + 20 + 15 +
            // 5 passes, while any other total stops the submission.
            BigDecimal resultD = lmenge07V.add(lmenge08V).add(lmenge01V).add(lmenge04V);
            int result = resultD.compareTo(losmengeV);
            if (result!=0) {
                showExitDialog("提示", "退货交货量、让步接收量、非限制使用量的和与检验批数量不相等，请重新填写！");
                repeat=true;
                return;
            }

            params.put("PRUEFLOS", ScanActivity1.PRUEFLOS);
            params.put("MENGENEINH", MENGENEINH);
            params.put("IM_REQID", IM_REQID);
            params.put("ZREQITEM", ZREQITEM);
            params.put("ZMESJYP", ZMESJYP);

            String requestData = setRequestData(params);

            // The second request carries only the lot ID and the unrestricted quantity, which is
            // sent as Quantity.
            Map<String, String> mesParams = new HashMap<String, String>();
            mesParams.put("PRUEFLOS", ScanActivity1.PRUEFLOS);
            mesParams.put("LMENGE01", lmenge01Text);
            String mesRequestData = setQuantityRequestData(mesParams);
            Log.i("----->", requestData);
            // Both threads start at the same moment, and nothing orders their replies. Only the
            // SAP reply decides whether the screen closes.
            toMes(mesRequestData);
            toSap(requestData);
        } else {
            Toast.makeText(this, "请勿重复提交!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The network call runs off the main thread. Whatever submitPostData returns is posted
     * unchanged to sapHandler, which runs on the main thread.
     */
    public void toSap(final String requestData) {
        new Thread() {
            public void run() {
                String url = "http://mes.factory.example/MesService/SapService.asmx";
                String soapAction = "http://tempuri.org/ZFM_MES_INSPECT_INSTOCK";
                final HashMap<String, String> propertyMap = new HashMap<String, String>();
                propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
                propertyMap.put("SOAPAction", soapAction);
                String info = HttpPostUtils.submitPostData(url, requestData, propertyMap);
                Message message = Message.obtain();
                message.obj = info;
                sapHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Uses the same pattern as toSap, but the reply goes to limsHandler, which only logs it.
     */
    public void toMes(final String requestData) {
        new Thread() {
            public void run() {
                String url = "http://lims.factory.example/LIMSWeb/LIMSWebService.asmx";
                String soapAction = "http://tempuri.org/SET_INSPECT_LOTQuantity";
                final HashMap<String, String> propertyMap = new HashMap<String, String>();
                propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
                propertyMap.put("SOAPAction", soapAction);
                String info = HttpPostUtils.submitPostData(url, requestData, propertyMap);
                Message message = Message.obtain();
                message.obj = info;
                limsHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * The no-argument Handler is built during field initialisation on the main thread, so
     * handleMessage runs there and may touch views. An empty reply shows a failure dialog. A parse
     * error before EX_MTYPE was read also shows a failure dialog. EX_MTYPE "S" shows the returned
     * message, marks the lot and closes the screen.
     */
    @SuppressLint("HandlerLeak")
    public Handler sapHandler = new Handler() {
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            String EX_MESSAGE = "";
            String successMark = "";
            Log.i("提示", "-----===返回结果===------" + result);
            if (StringUtil.isNotNull(result)) {
                try {
                    XmlPullParser pullParser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
                    // getBytes uses the platform default charset, which is UTF-8 on Android and
                    // matches the encoding given to setInput.
                    InputStream is = new ByteArrayInputStream(result.getBytes());
                    pullParser.setInput(is, "UTF-8");        //设置输入流 并指明编码方式
                    //确定当前事件是否为文档的结束事件
                    int event = pullParser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:      //判断当前事件是否为文档开始事件
                                break;
                            case XmlPullParser.START_TAG:       //判断当前事件是否为标签元素开始事件
                                // When a tag occurs more than once, the last value read wins.
                                // nextText moves the parser to the matching end tag, and the
                                // next() below continues from there.
                                if ("EX_MESSAGE".equals(pullParser.getName())) {
                                    EX_MESSAGE = pullParser.nextText();
                                }
                                if ("EX_MTYPE".equals(pullParser.getName())) {
                                    successMark = pullParser.nextText();
                                }
                                break;
                            case XmlPullParser.END_TAG:     //判断当前事件是否为标签元素结束事件
                                break;
                        }

                        event = pullParser.next();
                    }
                    if (StringUtil.isNotNull(successMark)) {
                        // Success means EX_MTYPE equals "S". Any other non-empty type shows the
                        // returned EX_MESSAGE. If a well-formed reply has no EX_MTYPE, the screen
                        // stays open and nothing is shown.
                        if (!EX_MTYPE.equals(successMark)) {
                            showExitDialog("提示", EX_MESSAGE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The generic failure dialog is skipped when EX_MTYPE was already read before
                    // the exception. In that case the success check below still runs.
                    if (StringUtil.isNull(successMark)) {
                        showExitDialog("提示", "提交数据到SAP失败!");
                    }
                }
                if (StringUtil.isNotNull(successMark)) {
                    if (EX_MTYPE.equals(successMark)) {
                        Toast.makeText(SendActivity.this, EX_MESSAGE, Toast.LENGTH_LONG).show();
                        // Sets STAT34 to "X" on the shared lot entry, so any other screen reading
                        // mapSAP sees the change after this activity finishes.
                        ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).setSTAT34("X");
                        finish();
                    }
                }

            } else {
                showExitDialog("提示", "提交数据到SAP失败!");
            }
        }
    };
    /**
     * The quantity-service reply is logged and nothing else. It has no effect on the form or on
     * whether the screen closes.
     */
    @SuppressLint("HandlerLeak")
    public Handler limsHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            Log.i("提示", "-----===返回结果===------" + result);
        }
    };

    /**
     * Reloads the locations from the local database each time it is called. A tap on a row writes
     * that row's text straight into lgort, so both dialog buttons only dismiss. Cancel does not
     * undo a choice already tapped.
     */
    private void showLgortList() {
        View lgortList = getLayoutInflater().inflate(R.layout.lgort_list, null);
        lgortListV = (ListView) lgortList.findViewById(R.id.lgort_list_p);
        lgortListDatas = getLgortListDatas();
        ArrayAdapter arrayAdapter = new ArrayAdapter<Object>(SendActivity.this,
                android.R.layout.simple_list_item_single_choice, lgortListDatas);
        lgortListV.setAdapter(arrayAdapter);
        lgortListV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        arrayAdapter.notifyDataSetChanged();
        lgortListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String listData = lgortListV.getItemAtPosition(arg2).toString();
                lgort.setText(listData);
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(SendActivity.this).setTitle("选择库位信息").setView(lgortList)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Returns the getLocal value of each stored Lgort in query order. When the query returns null
     * or no rows, it returns an empty array, and the dialog then shows an empty list.
     */
    private Object[] getLgortListDatas() {
        Object[] lgortListDatas;
        LgortManger lgortManger = LgortManger.getInstance(SendActivity.this);
        List<Lgort> lgorts = lgortManger.queryAll();
        if (lgorts != null && lgorts.size() != 0) {
            lgortListDatas = new Object[lgorts.size()];
            for (int i = 0; i < lgorts.size(); i++) {
                lgortListDatas[i] = lgorts.get(i).getLocal();
            }
        } else {
            lgortListDatas = new Object[0];
        }

        return lgortListDatas;
    }

    /**
     * Takes the second "_"-separated piece of deliveryCode as the material number and looks it up
     * together with FACTORY. For example, "X_123_Y" queries material "123". It returns the first
     * row's loss rate, or "" when the code is empty, has fewer than two pieces, or matches no row.
     */
    public String getLossRate(String deliveryCode) {


        String rate = "";
        List<LossRate> lossRates = null;
        if (StringUtil.isNotNull(deliveryCode)) {
            String[] codes = deliveryCode.split("_");
            if (codes.length >= 2) {
                String materialNumber = codes[1];
                lossRates = dbManger.query(new String[]{" material_number,factory,loss_rate "},
                        " material_number=? and factory=? ",
                        new String[]{materialNumber, FACTORY}, null, null, null, null);

            }


        }
        if (lossRates != null && lossRates.size() > 0) {

            rate = lossRates.get(0).getLoss_rate();

        }

        return rate;

    }

    /**
     * Shows a titled message whose only button closes the dialog. The activity stays open.
     */
    private void showExitDialog(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", null).show();

    }

    // 对自由文本做XML转义,避免破坏SOAP报文
    private static String escapeXml(String value) {
        // htmlEncode escapes <, >, &, ' and ", so free text cannot break the envelope. A null
        // input passes through unchanged.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Builds the inspection-stock SOAP envelope by string concatenation. Only GRUND and LGORT go
     * through escapeXml. A key missing from the map is written as the text null, because Java
     * concatenation renders null that way. A null map returns "".
     */
    public static String setRequestData(Map<String, String> params) {
        String requestData = "";
        if (params != null) {
            String lossNum = "";
            // The LOSS_NUM element appears only when a non-empty value was supplied, so the
            // service sees no element rather than an empty one.
            String LOSS_NUM = params.get("LOSS_NUM");
            if (StringUtil.isNotNull(LOSS_NUM)) {
                lossNum = "<LOSS_NUM>" + LOSS_NUM + "</LOSS_NUM>\n";
            }
            requestData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                    "   <soapenv:Header/>\n" +
                    "   <soapenv:Body>\n" +
                    "      <tem:ZFM_MES_INSPECT_INSTOCK>\n" +
                    " <tem:search>\n" +
                    "         <IM_REQID>" + params.get("IM_REQID") + "</IM_REQID>\n" +
                    "         <IT_INFO>\n" +
                    "            <item>\n" +
                    "               <ZREQITEM>" + params.get("ZREQITEM") + "</ZREQITEM>\n" +
                    "               <ZMESJYP>" + params.get("ZMESJYP") + "</ZMESJYP>\n" +
                    "               <PRUEFLOS>" + params.get("PRUEFLOS") + "</PRUEFLOS>\n" +
                    "               <LMENGE01>" + params.get("LMENGE01") + "</LMENGE01>\n" +
                    "               <LMENGE04>" + params.get("LMENGE04") + "</LMENGE04>\n" +
                    "               <GRUND>" + escapeXml(params.get("GRUND")) + "</GRUND>\n" +
                    "               <LMENGE07>" + params.get("LMENGE07") + "</LMENGE07>\n" +
                    "               <LMENGE08>" + params.get("LMENGE08") + "</LMENGE08>\n" +
                    "               <LGORT>" + escapeXml(params.get("LGORT")) + "</LGORT>\n" +
                    lossNum +
                    "               <MENGENEINH>" + params.get("MENGENEINH") + "</MENGENEINH>\n" +
                    "               <BUDAT>" + params.get("BUDAT") + "</BUDAT>\n" +

                    "            </item>\n" +
                    "         </IT_INFO>\n" +
                    " </tem:search>\n" +
                    "       </tem:ZFM_MES_INSPECT_INSTOCK>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";
        }
        return requestData;
    }

    /**
     * true means a submission may start. commitDataToSAP clears it on entry and sets it again only
     * when a validation check fails.
     */
    private boolean repeat = true;

    /**
     * Factory value used as the second filter in getLossRate's database query.
     */
    private String FACTORY = "1100";
    /**
     * Assigned in init from Comman.getFactoryId. It decides whether the part-number list applies
     * and is sent as FactoryID in the loss-rate JSON.
     */
    private String FactoryID;
    /**
     * The EX_MTYPE value that sapHandler treats as success.
     */
    private String EX_MTYPE = "S";
    private String CODE_SUCCESS = "200";

    //显示扣损率然后计算bhi扣损量
    @SuppressLint("HandlerLeak")
    public Handler Handlerloss = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;

            if (StringUtil.isNotNull(result)) {
                String GetBulklossRateResult = "";
                try {
                    XmlPullParser pullParser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
                    InputStream is = new ByteArrayInputStream(result.getBytes());
                    pullParser.setInput(is, "UTF-8");        //设置输入流 并指明编码方式
                    //确定当前事件是否为文档的结束事件
                    int event = pullParser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:      //判断当前事件是否为文档开始事件
                                break;
                            case XmlPullParser.START_TAG:       //判断当前事件是否为标签元素开始事件
                                if ("GetBulklossRateResult".equals(pullParser.getName())) {
                                    GetBulklossRateResult = pullParser.nextText();
                                }
                                break;
                            case XmlPullParser.END_TAG:     //判断当前事件是否为标签元素结束事件
                                break;
                        }
                        event = pullParser.next();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String loss = "";
                try {
                    // If XML parsing failed, the result text is still "", so JSONException is
                    // caught and loss stays "", and nothing is shown. A JSON null in data comes
                    // back from getString as the text null, which the next check handles.
                    loss = new JSONObject(GetBulklossRateResult).getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (StringUtil.isNotNull(loss)) {
                    if ("null".equals(loss)) {
                        try {
                            // When data is null, the service's "error" text is shown as a toast,
                            // and both the percentage and loss_num are left unchanged.
                            String lossMessage = new JSONObject(GetBulklossRateResult).getString("error");
                            Toast.makeText(SendActivity.this, lossMessage, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Double lossFraction = Double.valueOf(loss);
                        double lossPercent = lossFraction * 100;
                        // The "#0.00" pattern always prints two decimal places and at least one
                        // integer digit, so 0.5 prints as "0.50".
                        DecimalFormat df = new DecimalFormat("#0.00");//设置保留位数
                        String value = df.format(lossPercent) + "%";
                        lossString = (TextView) findViewById(R.id.loss);
                        lossString.setText(value);
                        // 从SAP获取带回的批量值
                        double LOSMENGE = Double.parseDouble(ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getLOSMENGE());
                        double lossNum = lossFraction * LOSMENGE;
                        // Math.round rounds half up to a whole number: a fraction of 0.0125 with a
                        // lot of 1000 gives 12.5, which becomes "13".
                        loss_num.setText(String.valueOf(Math.round(lossNum)));
                    }
                }
            } else {
                Toast.makeText(SendActivity.this, "获取扣损率失败!", Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Runs on a background thread and posts the raw reply to Handlerloss. The JSON is built by
     * concatenating the part number without leading zeros, the plant, ScanActivity1.SupplierID and
     * FactoryID.
     */
    public void getLoss_num() {
        new Thread() {
            @Override
            public void run() {
                String part_number = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getPart_number();
                String werk = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getWERK();
                // Strips every leading zero, so "000123" becomes "123". A part number made only of
                // zeros becomes "".
                part_number = part_number.replaceAll("^(0+)", "");
                String json = "{" + "\"material_number\"" + ":\"" + part_number + "\"," +
                        "\"factory\"" + ":\"" + werk + "\"," +
                        "\"SupplierID\"" + ":\"" + ScanActivity1.SupplierID + "\"," +
                        "\"FactoryID\"" + ":\"" + FactoryID + "\"" + "}";
                String url = "http://mes.factory.example/MesService/TransService.asmx";
                String soapAction = "http://tempuri.org/GetBulklossRate";
                String requestData = setLossRateRequestData(json);
                final HashMap<String, String> propertyMap = new HashMap<String, String>();
                propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
                propertyMap.put("SOAPAction", soapAction);
                String info = HttpPostUtils.submitPostData(url, requestData, propertyMap);
                Message message = Message.obtain();
                message.obj = info;
                Handlerloss.sendMessage(message);
            }

        }.start();

    }

    /**
     * Wraps the JSON text as the jsonString element of a GetBulklossRate envelope. A null argument
     * returns "".
     */
    public static String setLossRateRequestData(String json) {
        String requestData = "";
        if (json != null) {
            requestData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                    "   <soapenv:Header/>\n" +
                    "   <soapenv:Body>\n" +
                    "      <tem:GetBulklossRate>\n" +
                    "         <tem:jsonString>" + json + "</tem:jsonString>\n" +
                    "      </tem:GetBulklossRate>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";
        }
        return requestData;
    }

    /**
     * Builds the quantity envelope from only two keys: PRUEFLOS, and LMENGE01, which is sent as
     * Quantity. A null map returns "".
     */
    public static String setQuantityRequestData(Map<String, String> params) {
        String requestData = "";
        if (params != null) {
            requestData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                    "   <soapenv:Header/>\n" +
                    "   <soapenv:Body>\n" +
                    "       <tem:SET_INSPECT_LOTQuantity>\n" +
                    "         <tem:PRUEFLOS>" + params.get("PRUEFLOS") + "</tem:PRUEFLOS>\n" +
                    "         <tem:Quantity>" + params.get("LMENGE01") + "</tem:Quantity>\n" +
                    "      </tem:SET_INSPECT_LOTQuantity>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";
        }
        return requestData;
    }

}
