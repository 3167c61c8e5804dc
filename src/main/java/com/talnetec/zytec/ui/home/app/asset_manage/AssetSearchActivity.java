/*
 * Collects asset search filters (department, integrator, area, building, four free-text fields and
 * two yes/no marks) and starts the asset list screen with them, or starts the scanner screen with
 * only the department. onCreate first requests the asset authority in the background, and the
 * views are bound and given listeners only in that task's onPostExecute. The department and area
 * lists are fetched on first tap and kept in fields. The integrator and building lists depend on
 * the chosen department or area, so they are cached per key in maps. Each choice dialog preselects
 * the current value through getIndex, and changing a department or area resets the value that
 * depends on it to the "all" text.
 */
package com.talnetec.zytec.ui.home.app.asset_manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.AssetsManageBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.home.app.asset_manage.model.AssetAuthority;
import com.talnetec.zytec.ui.home.app.asset_manage.model.AssetSearchOption;

import java.util.HashMap;

/**
 * The static authority field is read by ScannerAssetActivity when a scanned code is not found, to
 * choose between offering to create an asset and the default failure handling.
 */
public class AssetSearchActivity extends BaseHeaderActivity {
    /**
     * 资产权限
     */
    public static AssetAuthority authority;

    /**
     * 含有“全部”字样的字符串
     */
    private final String ALL = App.getAppContext().getString(R.string.all);
    /**
     * 含有“有<=>无”字样的字符串
     */
    private final String ANY = App.getAppContext().getString(R.string.asset_any);

    /**
     * 所属部门
     */
    private String dept = ALL;
    /**
     * 集成安装商
     */
    private String integrator = ALL;
    /**
     * 区域
     */
    private String area = ALL;
    /**
     * 楼宇
     */
    private String building = ALL;
    /**
     * 详细位置（非必填）
     */
    private EditText edtDetailLocation;
    /**
     * 设备型号（非必填）
     */
    private EditText edtModel;
    /**
     * 序列号（非必填）
     */
    private EditText edtSn;
    /**
     * 资产标签或备注（非必填）
     */
    private EditText edtAliasRemark;
    /**
     * 是否在用标识
     */
    private TextView tvInServiceTag;
    /**
     * Starts as the ANY text, which is markArray[0], so the first in-service dialog shows item 0
     * checked.
     */
    private String inServiceMark = ANY;
    /**
     * 是否拍照标识
     */
    private TextView tvHaveImage;
    /**
     * Starts as ANY for the same reason as inServiceMark, so item 0 is checked the first time the
     * dialog opens.
     */
    private String haveImageMark = ANY;

    private TextView tvDept;
    private TextView tvIntegrator;
    private TextView tvArea;
    private TextView tvBuilding;

    /**
     * Stays null until getDeptList succeeds; the tv_ssbm click tests for null to choose between
     * fetching the list and showing the dialog.
     */
    private String[] deptArray = null;
    /**
     * 为了避免后面选择集成安装商时无辜地重复请求，把已经请求过的集成安装商缓存起来
     * key = 归属部门, value = 集成安装商列表
     */
    private HashMap<String, String[]> integratorMap = new HashMap<String, String[]>();

    /**
     * Null until getAreaList succeeds; like deptArray, it is fetched at most once per screen after
     * a successful request.
     */
    private String[] areaArray;

    /**
     * 为了避免后面选择楼宇时无辜地重复请求，把已经请求过的楼宇缓存起来
     * key = 区域, value = 楼宇列表
     */
    private HashMap<String, String[]> buildingMap = new HashMap<String, String[]>();

    /**
     * “有”或者“无”列表，此列表在是否拍照对话框和是否在用标识对话框中被共用
     */
    private String[] markArray = new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_search);
        setHeaderCenterTextRes(R.string.asset_search);
        setHeaderRightBgRes(R.drawable.barcode_scanner_selector);
        // init is not called here but from checkEditable's onPostExecute, so no view has a
        // listener until the authority request has ended.
        checkEditable();
    }

    private void init() {
        tvDept = (TextView) findViewById(R.id.tv_ssbm);
        tvIntegrator = (TextView) findViewById(R.id.tv_integrator);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvBuilding = (TextView) findViewById(R.id.tv_building);
        edtDetailLocation = (EditText) findViewById(R.id.edt_detail_location);
        edtModel = (EditText) findViewById(R.id.edt_model);
        edtSn = (EditText) findViewById(R.id.edt_sn);
        edtAliasRemark = (EditText) findViewById(R.id.edt_alias_remark);
        tvInServiceTag = (TextView) findViewById(R.id.tv_in_service);
        tvHaveImage = (TextView) findViewById(R.id.tv_have_image);

        // The department defaults to the current user's college. A tvDept listener is attached
        // only when that value is empty, so a user with a college cannot change the department.
        dept = App.getCurrentUser().getCollege();
        if (StringUtil.isEmpty(dept)) {
            dept = ALL;
            tvDept.setOnClickListener(this);
        }
        tvDept.setText(dept);

        // Integrator, area and building rows are always clickable; their handlers check for the
        // prerequisite selection themselves.
        tvIntegrator.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        tvBuilding.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_area_click).setOnClickListener(this);
        findViewById(R.id.tv_building_click).setOnClickListener(this);
        findViewById(R.id.tv_in_service_click).setOnClickListener(this);
        findViewById(R.id.tv_have_image_click).setOnClickListener(this);

        // The order is ANY, yes, no, so the initial marks match index 0 in both mark dialogs.
        markArray[0] = ANY;
        markArray[1] = getString(R.string.asset_yes);
        markArray[2] = getString(R.string.asset_no);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_ssbm:
                // The first tap fetches the list and opens the dialog from the success callback;
                // later taps reuse deptArray with no request.
                if (deptArray == null) {
                    getDeptList();
                } else {
                    showDeptDialog();
                }
                break;
            case R.id.tv_integrator:
                // An integrator can only be chosen for a concrete department, because the list is
                // requested and cached per department.
                if (dept == null || dept.equals(ALL)) {
                    App.Logger.t(this, R.string.please_choose_dept);
                } else {
                    // A null entry means this department has not been fetched yet; after a success
                    // the entry stays in integratorMap, so the next tap opens the dialog directly.
                    if (integratorMap.get(dept) == null) {
                        getIntegratorList();
                    } else {
                        showIntegratorDialog();
                    }
                }
                break;
            case R.id.tv_area_click:
                if (areaArray == null) {
                    getAreaList();
                } else {
                    showAreaDialog();
                }
                break;
            case R.id.tv_building_click:
                // Buildings are listed per area, so a concrete area must be chosen first.
                if (area.equals(ALL) || area == null) {
                    App.Logger.t(this, R.string.please_choose_area);
                } else {
                    if (buildingMap.get(area) == null) {
                        getBuildingList();
                    } else {
                        showBuildingDialog();
                    }
                }
                break;
            case R.id.tv_in_service_click:
                showInServiceMarkDialog();
                break;
            case R.id.tv_have_image_click:
                showHaveImageMarkDialog();
                break;
            case R.id.tv_search:
                search();
                break;
        }
    }

    /**
     * 显示归属部门选择框，此处注意index的值，index的实际值应该等于被选中项的索引
     */
    private void showDeptDialog() {
        // getIndex returns -1 when the current value is not in the list, for example the initial
        // "all" text. In that case a plain item list with nothing checked is shown; otherwise a
        // single-choice list with the current department checked is shown.
        int index = getIndex(deptArray, dept);

        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
        choiceDialog.setTitle(R.string.choose_dept);

        if (index == -1) {
            choiceDialog.setItems(deptArray, chooseDeptLis);
        } else {
            choiceDialog.setSingleChoiceItems(deptArray, index, chooseDeptLis);
        }

        AlertDialog dialog = choiceDialog.create();
        dialog.show();
    }

    private DialogInterface.OnClickListener chooseDeptLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is a position in deptArray, the same array that was given to the dialog.
            String newValue = deptArray[which];
            // The integrator is reset only on a real change; choosing the same department again
            // keeps the chosen integrator.
            if (!dept.equals(newValue)) {
                dept = newValue;
                tvDept.setText(dept);
                // 选择的部门发生变化时，重置“集成安装商”的值为全部
                tvIntegrator.setText(R.string.all);
                integrator = ALL;
            }
            dialog.dismiss();
        }
    };

    /**
     * 获取归属部门列表
     */
    private void getDeptList() {
        // Runs AssetsManageBiz.getDeptList behind the loading view. On success it stores the array
        // and opens the dialog at once, so the first tap both loads and shows the list.
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getDeptList();
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                deptArray = result;
                showDeptDialog();
            }
        }.execute();
    }

    /**
     * 显示集成安装商选择框，此处注意index的值，index的实际值应该等于被选中项的索引
     */
    private void showIntegratorDialog() {
        // The entry exists here: onClick checks the map first, and getIntegratorList stores the
        // result before calling this method.
        String[] array = integratorMap.get(dept);

        // index应该等于被选中项的索引
        int index = getIndex(array, integrator);

        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
        choiceDialog.setTitle(R.string.choose_integrator);

        if (index == -1) {
            choiceDialog.setItems(integratorMap.get(dept), chooseIntegratorLis);
        } else {
            choiceDialog.setSingleChoiceItems(integratorMap.get(dept), index,
                    chooseIntegratorLis);
        }

        AlertDialog dialog = choiceDialog.create();
        dialog.show();
    }

    private DialogInterface.OnClickListener chooseIntegratorLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the list again through the current dept key, which matches the array that was
            // shown because dept only changes in the department dialog.
            String newValue = integratorMap.get(dept)[which];
            if (!integrator.equals(newValue)) {
                integrator = newValue;
                tvIntegrator.setText(integrator);
            }
            dialog.dismiss();

        }
    };

    /**
     * 获取集成安装商列表
     */
    private void getIntegratorList() {
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                // Requests the integrators of the department selected when the task runs.
                return AssetsManageBiz.getIntegratorList(dept);
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                // Stores the result under the current dept, so later taps for this department skip
                // the request.
                integratorMap.put(dept, result);
                showIntegratorDialog();
            }
        }.execute();
    }

    /**
     * 显示区域选择框，此处注意index的值，index的实际值应该等于被选中项的索引
     */
    private void showAreaDialog() {
        // index应该等于被选中项的索引
        int index = getIndex(areaArray, area);

        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
        choiceDialog.setTitle(R.string.choose_area);
        // As in showDeptDialog, -1 gives an unchecked item list, and a match gives a single-choice
        // list with the current area checked.
        if (index == -1) {
            choiceDialog.setItems(areaArray, chooseAreaLis);
        } else {
            choiceDialog.setSingleChoiceItems(areaArray, index, chooseAreaLis);
        }

        AlertDialog dialog = choiceDialog.create();
        dialog.show();
    }

    private DialogInterface.OnClickListener chooseAreaLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String newValue = areaArray[which];
            // The building is reset to ALL only when the area really changes, because a building
            // chosen under the old area would not belong to the new one.
            if (!area.equals(newValue)) {
                area = newValue;
                tvArea.setText(area);
                // 选择的区域发生变化时，重置“楼宇”的值为全部
                tvBuilding.setText(ALL);
                building = ALL;
            }
            dialog.dismiss();
        }
    };

    /**
     * 获取区域列表
     */
    private void getAreaList() {
        // Loads the area list once; on success it stores it in areaArray and shows the dialog
        // straight away.
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getAreaList();
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                areaArray = result;
                showAreaDialog();
            }
        }.execute();
    }

    /**
     * 显示楼宇选择框，此处注意index的值，index的实际值应该等于被选中项的索引
     */
    private void showBuildingDialog() {
        // Present in buildingMap because onClick checks it and getBuildingList puts the result
        // before calling this method.
        String[] array = buildingMap.get(area);

        // index应该等于被选中项的索引
        int index = getIndex(array, building);

        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
        choiceDialog.setTitle(R.string.choose_building);
        if (index == -1) {
            choiceDialog.setItems(buildingMap.get(area), chooseBuildingLis);
        } else {
            choiceDialog.setSingleChoiceItems(buildingMap.get(area), index,
                    chooseBuildingLis);
        }

        AlertDialog dialog = choiceDialog.create();
        dialog.show();
    }

    private DialogInterface.OnClickListener chooseBuildingLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which indexes the list cached for the current area, the same array the dialog was
            // built from.
            String newValue = buildingMap.get(area)[which];
            if (!building.equals(newValue)) {
                building = newValue;
                tvBuilding.setText(building);
            }
            dialog.dismiss();
        }
    };

    /**
     * 获取楼宇列表
     */
    private void getBuildingList() {
        new BizDataAsyncTask<String[]>(getSimpleLoadingView()) {

            @Override
            protected String[] doExecute() throws ZYException, BizFailure {
                // Requests buildings for the current area; the result is cached by
                // getBuildingList's success callback.
                return AssetsManageBiz.getBuildingList(area);
            }

            @Override
            protected void onExecuteSucceeded(String[] result) {
                // Caching by area means switching back to an area that was already loaded opens
                // its buildings without a new request.
                buildingMap.put(area, result);
                showBuildingDialog();
            }
        }.execute();
    }

    /**
     * 显示是否在用标识选择框，此处注意index的值，index的实际值应该等于被选中项的索引
     */
    private void showInServiceMarkDialog() {
        // Unlike the other dialogs, no title is set here; the same markArray backs both mark
        // dialogs.
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);

        // index应该等于被选中项的索引
        int index = getIndex(markArray, inServiceMark);

        // With an initial mark of ANY, index is 0, so the single-choice branch is taken from the
        // first use.
        if (index == -1) {
            choiceDialog.setItems(markArray, chooseInServiceMarkLis);
        } else {
            choiceDialog.setSingleChoiceItems(markArray, index,
                    chooseInServiceMarkLis);
        }

        AlertDialog dialog = choiceDialog.create();
        dialog.show();
    }

    private DialogInterface.OnClickListener chooseInServiceMarkLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String newValue = markArray[which];
            // Only the in-service mark changes here; haveImageMark keeps its value even though
            // both use markArray.
            if (!inServiceMark.equals(newValue)) {
                inServiceMark = newValue;
                tvInServiceTag.setText(inServiceMark);
            }
            dialog.dismiss();
        }
    };

    /**
     * 显示是否拍照选择框，此处注意index的值，index的实际值应该等于被选中项的索引
     */
    private void showHaveImageMarkDialog() {
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);

        // index应该等于被选中项的索引
        int index = getIndex(markArray, haveImageMark);

        // Same index logic as the in-service dialog, against haveImageMark.
        if (index == -1) {
            choiceDialog.setItems(markArray, chooseHaveImageMarkLis);
        } else {
            choiceDialog.setSingleChoiceItems(markArray, index,
                    chooseHaveImageMarkLis);
        }

        AlertDialog dialog = choiceDialog.create();
        dialog.show();
    }

    private DialogInterface.OnClickListener chooseHaveImageMarkLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String newValue = markArray[which];
            // Updates only the have-image mark and its label; nothing depends on it until search.
            if (!haveImageMark.equals(newValue)) {
                haveImageMark = newValue;
                tvHaveImage.setText(haveImageMark);
            }
            dialog.dismiss();
        }
    };


    /**
     * Linear search by equals. A null value or array returns -1, as does no match. Example: with
     * markArray {ANY, yes, no} and value equal to the yes text, it returns 1.
     */
    private int getIndex(String[] array, String value) {
        if (value == null) {
            return -1;
        }

        if (array == null) {
            return -1;
        }

        for (int index = 0; index < array.length; index++) {
            if (array[index].equals(value)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * 查询资产
     */
    private void search() {
        // Selector fields are passed as shown to the user, including the ALL and ANY texts when
        // nothing was chosen, and the text fields are trimmed. AssetListActivity receives the
        // option under the "asset_search_option" key.
        AssetSearchOption so = new AssetSearchOption();
        so.setDept(dept);
        so.setIntegrator(integrator);
        so.setArea(area);
        so.setBuilding(building);
        so.setLocation(edtDetailLocation.getText().toString().trim());
        so.setModel(edtModel.getText().toString().trim());
        so.setSn(edtSn.getText().toString().trim());
        so.setAliasRemark(edtAliasRemark.getText().toString().trim());
        so.setHaveImageMark(haveImageMark);
        so.setInServiceMark(inServiceMark);

        Intent intent = new Intent(this, AssetListActivity.class);
        intent.putExtra("asset_search_option", so);
        startActivity(intent);
    }

    @Override
    protected void onClickHeaderRight() {
        // Only the department is carried to the scanner; every other field is an empty string
        // rather than ALL or ANY. ScannerAssetActivity passes this option on to the create screen.
        AssetSearchOption so = new AssetSearchOption();
        so.setDept(dept);
        so.setIntegrator("");
        so.setArea("");
        so.setBuilding("");
        so.setLocation("");
        so.setModel("");
        so.setSn("");
        so.setAliasRemark("");
        so.setHaveImageMark("");
        so.setInServiceMark("");

        Intent intent = new Intent(this, ScannerAssetActivity.class);
        intent.putExtra("asset_search_option", so);
        startActivity(intent);
    }

    private void checkEditable() {
        // Loads the control types into the static authority on success. onPostExecute runs init
        // after the base handling, so the form is set up once the request ends.
        new BizDataAsyncTask<AssetAuthority>(true, getSimpleLoadingView()) {

            @Override
            protected AssetAuthority doExecute() throws ZYException, BizFailure {
                return AssetsManageBiz.getControlTypes();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                init();
            }

            @Override
            protected void onExecuteSucceeded(AssetAuthority result) {
                authority = result;
            }
        }.execute();
    }
}
