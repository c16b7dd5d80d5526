/*
 * Shows the product information text, made of a version line and credits. The view is inflated
 * first, and the text is filled in onActivityCreated, once the hosting activity and the kernel
 * from NaviApp are available.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IProductInformation;

public class ProductInfoFragment extends Fragment {
    private NaviApp mApp;
    private NK_INaviKernel mNaviKernel;
    
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        return inflator.inflate(R.layout.product_information, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
        
        mApp = (NaviApp) getActivity().getApplication();
        mNaviKernel = mApp.getKernel();
        NK_IProductInformation productInformation = mNaviKernel.getProductInformation();
        
        TextView product_info = (TextView) getView().findViewById(R.id.product_info_text);
        String versionChange;

        // The version_change format gets the client version, the fixed .873 suffix, the OSM
        // disclaimer only when the kernel supports OSM_FULL_GUIDE (otherwise an empty string), the
        // map release, and an empty last argument.
        if (!productInformation.supports("OSM_FULL_GUIDE")) {
            versionChange = getResources().getString(R.string.version_change,
                    getClientVersion(getActivity()), ".873",
                    "", mApp.getMapRelease(), "");}
        else {
            versionChange = getResources().getString(R.string.version_change,
                    getClientVersion(getActivity()), ".873",
                    getResources().getString(R.string.osm_disclaimer),
                    mApp.getMapRelease(), "");}
        // One package name also gets the smartwatch text; the credits are always appended last.
        if ("com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage()))
               versionChange+=getResources().getString(R.string.smartwatch);
        product_info.setText(versionChange + getResources().getString(R.string.credits));
        // Makes links in the formatted text clickable.
        product_info.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private String getClientVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        
        String packageName = context.getPackageName();
        String version = null;
        try {
            // Returns null when the package is not found, and 0.0.0 when the version name is empty
            // or null.
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            return version;
        }
        if (TextUtils.isEmpty(version)) {
            version = "0.0.0";
        }
        
        return version;
    }
}
