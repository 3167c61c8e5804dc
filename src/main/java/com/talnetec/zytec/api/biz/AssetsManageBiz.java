package com.talnetec.zytec.api.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.home.app.asset_manage.model.Asset;
import com.talnetec.zytec.ui.home.app.asset_manage.model.AssetAuthority;
import com.talnetec.zytec.ui.home.app.asset_manage.model.AssetSearchOption;

import java.util.List;

public class AssetsManageBiz extends BaseBiz {
    private static final String MODULE_ASSETS = "AssetsManageApi";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static AssetAuthority getControlTypes() throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_ASSETS, "control_types"), AssetAuthority.class);
    }

    public static String[] getDeptList() throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_ASSETS, "dept_list"), String[].class);
    }

    public static String[] getIntegratorList(String dept) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_ASSETS, "integrator_list", "dept", dept), String[].class);
    }

    public static String[] getAreaList() throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_ASSETS, "area_list"), String[].class);
    }

    public static String[] getBuildingList(String area) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_ASSETS, "building_list", "area", area), String[].class);
    }

    /**
     * Fails (BizFailure) when no asset has this sn.
     */
    public static Asset findAssetsBySn(String sn) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_ASSETS, "find_by_sn", "sn", sn), Asset.class);
    }

    /**
     * The option holds the screen's texts: "all", "any" and "" mean no filter, yes/no a flag.
     */
    public static List<Asset> searchAssets(AssetSearchOption so, int page, int pageSize) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_ASSETS, "search",
                "dept", filter(so.getDept()),
                "integrator", filter(so.getIntegrator()),
                "area", filter(so.getArea()),
                "building", filter(so.getBuilding()),
                "location", filter(so.getLocation()),
                "model", filter(so.getModel()),
                "sn", filter(so.getSn()),
                "alias_remark", filter(so.getAliasRemark()),
                "have_image", flag(so.getHaveImageMark()),
                "in_service", flag(so.getInServiceMark()),
                "page", page, "page_size", pageSize), new TypeToken<List<Asset>>() {
        }.getType());
    }

    /**
     * @return the stored asset (with its new id)
     */
    public static Asset createAsset(Asset asset) throws BizFailure, ZYException {
        return GSON.fromJson(request(MODULE_ASSETS, "create", "asset", GSON.toJson(asset)), Asset.class);
    }

    private static String filter(String value) {
        if (value == null || value.length() == 0 || value.equals(App.getAppContext().getString(R.string.all))
                || value.equals(App.getAppContext().getString(R.string.asset_any))) {
            return null;
        }
        return value;
    }

    private static String flag(String mark) {
        if (App.getAppContext().getString(R.string.asset_yes).equals(mark)) {
            return "1";
        }
        if (App.getAppContext().getString(R.string.asset_no).equals(mark)) {
            return "0";
        }
        return null;
    }
}
