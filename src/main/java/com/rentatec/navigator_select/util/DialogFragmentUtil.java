/*
 * The static factories turn string ids or plain strings into an argument Bundle through build,
 * which stores a button key only when its label is non-null. CustomDialogFragment reads that
 * Bundle in onCreateDialog, so the dialog is rebuilt from its arguments whenever the fragment is
 * recreated. showDialog and dismissDialog address dialogs by tag through the FragmentManager. The
 * progress helpers share one fixed tag, so dismissProgressDialog finds the dialog that
 * showProgressDialog opened.
 */
package com.rentatec.navigator_select.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.R;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds and shows the app's dialogs as fragments, so they survive rotation. The texts and
 * buttons travel in the fragment arguments; a button press, cancel or dismissal goes to the
 * {@link DialogCallback}s of the screen (target or parent fragment, the fragments of the same
 * manager, the activity), with the tag that the dialog was shown under.
 */
public class DialogFragmentUtil {

    /** Title id that stands for the app's name. */
    public static final int DEFAULT_TITLE = R.string.app_name;

    /**
     * Shared by showProgressDialog and dismissProgressDialog; both must use the same tag for the
     * dismiss to find the dialog.
     */
    private static final String PROGRESS_TAG = "progress_dialog";

    /**
     * Argument keys. For the button keys, whether the key exists, not its value, decides if the
     * button is shown.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEUTRAL = "neutral";
    private static final String KEY_NEGATIVE = "negative";
    private static final String KEY_PROGRESS = "progress";

    /** Receives the button presses and cancels of the dialogs shown with this class. */
    public interface DialogCallback {
        /**
         * @param tag the tag the dialog was shown under
         * @param which the pressed button (DialogInterface.BUTTON_*) or the chosen list index
         * @param extras the dialog's arguments
         */
        void onClick(String tag, int which, Bundle extras);

        /**
         * Called only for dialogs that are cancelable, on back press or an outside touch;
         * onDismiss follows it.
         */
        void onCancel(String tag);

        void onDismiss(String tag);
    }

    /** A dialog fragment that hands its button presses and cancels on to the DialogCallback. */
    public static class CustomDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without arguments an empty Bundle is used, giving an alert with no title, message or
            // buttons.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            // The progress flag is set only by createProgressDialog; such a dialog is an
            // indeterminate spinner and ignores the title and button keys.
            if (args.getBoolean(KEY_PROGRESS)) {
                ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setIndeterminate(true);
                progress.setMessage(args.getString(KEY_MESSAGE));
                return progress;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(args.getString(KEY_TITLE));
            builder.setMessage(args.getString(KEY_MESSAGE));
            // A button whose label was null never got a key in build, so it is left out here.
            if (args.containsKey(KEY_POSITIVE)) {
                builder.setPositiveButton(args.getString(KEY_POSITIVE), this);
            }
            if (args.containsKey(KEY_NEUTRAL)) {
                builder.setNeutralButton(args.getString(KEY_NEUTRAL), this);
            }
            if (args.containsKey(KEY_NEGATIVE)) {
                builder.setNegativeButton(args.getString(KEY_NEGATIVE), this);
            }
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The fragment is the listener of all three buttons; which is the
            // DialogInterface.BUTTON_* constant and comes with the tag and the original arguments,
            // so a callback can read the texts back.
            for (DialogCallback callback : callbacks()) {
                callback.onClick(getTag(), which, getArguments());
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The superclass runs first so DialogFragment's own handling happens before the
            // callbacks hear of it.
            super.onCancel(dialog);
            for (DialogCallback callback : callbacks()) {
                callback.onCancel(getTag());
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            for (DialogCallback callback : callbacks()) {
                callback.onDismiss(getTag());
            }
        }

        /** Every callback of the screen; each tells its own dialogs apart by the tag. */
        private Set<DialogCallback> callbacks() {
            // A LinkedHashSet keeps the order target, parent, the manager's fragments, then the
            // activity, and drops duplicates. A fragment that is both target and listed in the
            // manager is therefore called once. Missing target or parent adds null, which fails
            // the instanceof check below.
            Set<Object> candidates = new LinkedHashSet<Object>();
            candidates.add(getTargetFragment());
            candidates.add(getParentFragment());
            // A fragment that is no longer attached has no manager; then only target, parent and
            // activity are asked.
            if (getFragmentManager() != null) {
                candidates.addAll(getFragmentManager().getFragments());
            }
            candidates.add(getActivity());
            Set<DialogCallback> callbacks = new LinkedHashSet<DialogCallback>();
            for (Object candidate : candidates) {
                // Every DialogCallback on the screen receives every event of every dialog, so each
                // must compare the tag.
                if (candidate != this && candidate instanceof DialogCallback) {
                    callbacks.add((DialogCallback) candidate);
                }
            }
            return callbacks;
        }
    }

    /**
     * cancelable decides whether back press or an outside touch can close the dialog and raise
     * onCancel.
     */
    private static DialogFragment build(String title, String message, String positive, String neutral,
            String negative, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        if (positive != null) {
            args.putString(KEY_POSITIVE, positive);
        }
        if (neutral != null) {
            args.putString(KEY_NEUTRAL, neutral);
        }
        if (negative != null) {
            args.putString(KEY_NEGATIVE, negative);
        }
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    private static String text(Context context, int id) {
        // Id 0 means no text: a title of 0 shows no title, a button of 0 gives no button. Example:
        // create(context, DEFAULT_TITLE, message, positive, 0, true) yields an alert with only a
        // positive button.
        return id == 0 ? null : context.getString(id);
    }

    /** One button. */
    public static DialogFragment create(Context context, int title, int message, int button, boolean cancelable) {
        return build(text(context, title), text(context, message), text(context, button), null, null, cancelable);
    }

    /** Positive and negative button. */
    public static DialogFragment create(Context context, int title, int message, int positive, int negative,
            boolean cancelable) {
        return build(text(context, title), text(context, message), text(context, positive), null,
                text(context, negative), cancelable);
    }

    /** Positive, neutral and negative button. */
    public static DialogFragment create(Context context, int title, int message, int positive, int neutral,
            int negative, boolean cancelable) {
        return build(text(context, title), text(context, message), text(context, positive),
                text(context, neutral), text(context, negative), cancelable);
    }

    public static DialogFragment createDialog(Context context, int title, int message, int button, boolean cancelable) {
        return create(context, title, message, button, cancelable);
    }

    public static DialogFragment createDialog(Context context, int title, int message, int button) {
        return create(context, title, message, button, true);
    }

    public static DialogFragment createDialog(Context context, int title, int message, int positive, int negative) {
        return create(context, title, message, positive, negative, true);
    }

    /** A message with an OK button. */
    public static DialogFragment createDialog(String message) {
        // The OK label comes from the platform's own resources, as no Context is given here.
        return build(null, message, Resources.getSystem().getString(android.R.string.ok), null, null, true);
    }

    public static DialogFragment createDialogArgs(String title, String message, String button) {
        return build(title, message, button, null, null, true);
    }

    public static DialogFragment createMessageDialog(String title, String message, String button, boolean cancelable) {
        return build(title, message, button, null, null, cancelable);
    }

    public static DialogFragment createMessageDialog(String title, String message, String button) {
        return build(title, message, button, null, null, true);
    }

    public static DialogFragment createConfirmDialog(Context context, int title, int message, int positive, int negative) {
        return create(context, title, message, positive, negative, true);
    }

    public static DialogFragment createInfoDialog(Context context, int title, int message, int button) {
        return create(context, title, message, button, true);
    }

    public static DialogFragment createProgressDialog(String message, boolean cancelable) {
        DialogFragment fragment = build(null, message, null, null, null, cancelable);
        // The flag goes into the same Bundle the fragment already holds. onCreateDialog reads it
        // only when the dialog is shown, so setting it after build still works.
        fragment.getArguments().putBoolean(KEY_PROGRESS, true);
        return fragment;
    }

    /** Shows the dialog under the tag, which comes back in the DialogCallback. */
    public static void showDialog(FragmentManager manager, DialogFragment dialog, String tag) {
        // The show is committed asynchronously, which is why dismissDialog runs pending
        // transactions before looking up the tag.
        dialog.show(manager, tag);
    }

    public static void show(FragmentManager manager, DialogFragment dialog, String tag) {
        showDialog(manager, dialog, tag);
    }

    public static void dismissDialog(FragmentManager manager, String tag) {
        // Runs pending transactions so that a dialog shown just before is already findable by its
        // tag; skipped once the manager is destroyed.
        if (!manager.isDestroyed()) {
            manager.executePendingTransactions();
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        // Allowing state loss lets the dismiss go through even after the activity saved its state;
        // if nothing is found under the tag, nothing happens.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static void dismiss(FragmentManager manager, String tag) {
        dismissDialog(manager, tag);
    }

    public static void showProgressDialog(Context context, FragmentManager manager) {
        // Not cancelable, so the user cannot close it; only dismissProgressDialog does.
        showDialog(manager, createProgressDialog(context.getString(R.string.TXT_PLEASE_WAIT), false), PROGRESS_TAG);
    }

    public static void dismissProgressDialog(FragmentManager manager) {
        dismissDialog(manager, PROGRESS_TAG);
    }
}
