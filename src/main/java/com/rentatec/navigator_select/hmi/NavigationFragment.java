package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager.CommandType;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IRouteCalculator;
import com.rentatec.nk.iface.NK_IRoutingListener;
import com.rentatec.nk.iface.NK_IRoutingProgress;
import com.rentatec.nk.iface.NK_IRoutingResult;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_RoutingResultCode;

/**
 * The map of NavigationActivity and the guidance on it: the route to the target in the arguments
 * ("location") or to the saved targets ("restore_nav") is calculated and guided along; the target
 * list is saved, so an interrupted navigation can be resumed. A "command" skips the next interim
 * target; the others are named on the screen.
 */
public class NavigationFragment extends Fragment implements NK_IRoutingListener {

    /** Map mode of the guidance map. */
    static final int MODE_NAVIGATION = 0;

    /** Set while a pedestrian goes faster than walking; map taps are ignored then. */
    public static boolean mSonyPedestrianSpeedExcedeed;

    /** Set once the user zoomed the guidance map by hand; automatic zoom then keeps off. */
    public static boolean sKeepManualZoom;

    private NaviApp app;
    private NK_INaviKernel kernel;
    private NK_ITargetList targetList;
    private NK_IRouteCalculator calculator;
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.navigation_fragment, container, false);
        status = (TextView) root.findViewById(R.id.navigation_status);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (NaviApp) getActivity().getApplication();
        kernel = app.getKernel();
        NaviMapFragment map = (NaviMapFragment) getChildFragmentManager().findFragmentById(R.id.navigation_map);
        map.initCommonParams(kernel, null, MODE_NAVIGATION);
        if (savedInstanceState == null && kernel != null) {
            startGuidance(getArguments() != null ? getArguments() : new Bundle());
        }
    }

    private void startGuidance(Bundle arguments) {
        DestinationStore store = new DestinationStore(getActivity());
        targetList = kernel.createTargetList();
        if (arguments.getBoolean("restore_nav", false)) {
            store.restoreTargetList(targetList);
        } else if (arguments.containsKey("location")) {
            NK_ITarget target = app.restoreTarget(arguments.getByteArray("location"));
            if (target != null) {
                targetList.insertTarget(0, target);
            }
        }
        String command = arguments.getString("command");
        if (command != null) {
            if (CommandType.SKIP_INTERIM_DESTINATION.name().equals(command)) {
                store.restoreTargetList(targetList);
                if (targetList.getCount() > 1) {
                    targetList.removeTarget(0);
                }
            } else {
                status.setText(command);
            }
        }
        if (targetList.getCount() == 0) {
            status.setText(R.string.TXT_NO_DESTINATION);
            return;
        }
        store.saveTargetList(targetList);
        NK_ITarget last = targetList.getTarget(targetList.getCount() - 1);
        status.setText(last.getName());
        calculator = kernel.createRouteCalculator();
        calculator.attachListener(this);
        calculator.calculate(targetList);
    }

    @Override
    public boolean synchronize(int id) {
        return false;
    }

    @Override
    public void calculationStarted() {
    }

    @Override
    public void progressUpdated(NK_IRoutingProgress progress) {
    }

    @Override
    public void calculationFinished(final NK_IRoutingResult result) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.getResultCode() == NK_RoutingResultCode.ROUTING_SUCCESS) {
                    kernel.getRouteGuidance().start(result.getRoute());
                } else if (status != null) {
                    status.setText(getString(R.string.TXT_ROUTE_CALCULATION_FAILED, result.getResultCode().name()));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (calculator != null) {
            calculator.detachListener(this);
        }
        super.onDestroy();
    }
}
