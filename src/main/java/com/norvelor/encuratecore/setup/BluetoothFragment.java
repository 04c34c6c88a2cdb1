/*
 * Shows one page of the setup pager, with the layout picked by the type argument: a Bluetooth
 * page, a location page, or one of two intro pages that share one layout. When the view is built,
 * it reads the current system state (Bluetooth on, fine location permission, GPS provider,
 * background location permission) and pre-ticks the matching checkboxes. Touch listeners on those
 * checkboxes open system enable screens or runtime permission prompts. The answers come back
 * through onActivityResult and onRequestPermissionsResult, which tick the boxes. The host must be
 * SetupActivity, because the page count from its pager adapter decides the position dots and
 * whether the next or home button shows.
 */
package com.norvelor.encuratecore.setup;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.BodyTextView;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledActivity;
import com.norvelor.encuratecore.StyledButton;
import com.norvelor.encuratecore.models.AppModel;
import com.norvelor.encuratecore.models.StyleModel;

import static android.app.Activity.RESULT_OK;

/**
 * A Fragment class that manages bluetooth, background access and location sharing components
 * of the setup workflow. These require that the user take action to enable these features
 * in order for the app to correctly work.
 *
 * @see SetupActivity
 */
public class BluetoothFragment extends Fragment {

    // region Members

    /* The type of fragment. */
    private String type;

    /* Root view of this fragment.*/
    private View rootView;
    /**
     * Taken from AppManager when the fragment is constructed; onCreateView reads its style, detail
     * style and instruction style to build pageStyle.
     */
    private final AppModel app = AppManager.getApp();
    /**
     * Built in onCreateView before setupPositionIcons and applyStyles, which both read it.
     */
    private StyleModel pageStyle;
    /* Fragment type argument. */
    public static final String ARG_TYPE = "FRAGMENT_TYPE";
    /* Fragment index argument. */
    public static final String ARG_INDEX = "FRAGMENT_INDEX";
    /* Bluetooth request identifier. (Arbitrary) */
    public static final int REQUEST_ENABLE_BT = 100;
    /* Location request identifier. (Arbitrary) */
    public static final int REQUEST_ENABLE_LOCATION = 200;
    /* Runtime permissions request identifier. (Arbitrary) */
    public static final int REQUEST_LOCATION_PERMISSION = 300;
    /* Background location runtime permissions request identifier. (Arbitrary) */
    public static final int REQUEST_BACKGROUND_LOCATION_PERMISSION = 400;
    /**
     * Position of this page in the pager, set from ARG_INDEX. It stays 0 when no arguments were
     * given.
     */
    private int currentIndex = 0;

    // endregion

    // region Constants

    public static final String INTRO_1_FRAGMENT = "INTRO_1_FRAGMENT";
    public static final String INTRO_2_FRAGMENT = "INTRO_2_FRAGMENT";
    public static final String BLUETOOTH_FRAGMENT = "BLUETOOTH_FRAGMENT";
    public static final String LOCATION_FRAGMENT = "LOCATION_FRAGMENT";

    // endregion

    // region Factory

    /**
     * Factory method for creating a new instance of this fragment using the provided parameters.
     *
     * @param currentIndex The index of the current fragment.
     *                     This matches the current index in the view pager.
     * @param type         The type of fragment.
     * @return A new instance of fragment BluetoothFragment.
     */
    public static BluetoothFragment newInstance(int currentIndex, String type) {
        // Index and type travel in the arguments bundle rather than in fields, and onCreateView
        // reads them back from that bundle.
        BluetoothFragment fragment = new BluetoothFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, currentIndex);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     *  Default constructor
     */
    public BluetoothFragment() {
        // Required empty public constructor
    }

    // endregion

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            currentIndex = getArguments().getInt(ARG_INDEX);
            // If the bundle lacks a type, the page is treated as the Bluetooth page.
            type = getArguments().getString(ARG_TYPE, BLUETOOTH_FRAGMENT);
        }

        // Inflate the layout for this fragment
        switch (type) {
            case BLUETOOTH_FRAGMENT:
                rootView = inflater.inflate(R.layout.bluetooth_frag, container, false);
                break;
            case LOCATION_FRAGMENT:
                rootView = inflater.inflate(R.layout.location_frag, container, false);
                break;
            case INTRO_1_FRAGMENT:
            // Both intro types inflate the same layout and differ only in the description text set
            // further down.
            case INTRO_2_FRAGMENT:
                rootView = inflater.inflate(R.layout.intro_frag, container, false);
                break;
            // An unrecognised type falls back to the Bluetooth layout.
            default:
                rootView = inflater.inflate(R.layout.bluetooth_frag, container, false);
                break;
        }

        // This must run before the two calls below, since both dereference or null-check
        // pageStyle.
        pageStyle = new StyleModel(app.getStyle(), false, app.getDetailStyle(), app.getInstructionsStyle());

        setupPositionIcons();
        applyStyles();

        // Not every layout need have a footer, so a missing one is skipped.
        LinearLayout footer = rootView.findViewById(R.id.page_footer);
        if (footer != null) {
            footer.setBackgroundColor(Color.TRANSPARENT);
        }

        // Setup checkboxes
        CheckBox bluetoothOnBtn = rootView.findViewById(R.id.setup_bluetooth_on_btn);
        // Each lookup returns null when the inflated layout lacks that checkbox, which is why
        // every use below is null-checked.
        CheckBox locationPermissionBtn = rootView.findViewById(R.id.setup_location_permission_btn);
        CheckBox locationOnBtn = rootView.findViewById(R.id.setup_location_on_btn);
        CheckBox locationBackgroundOnBtn = rootView.findViewById(R.id.setup_background_location_on_btn);

        if (bluetoothOnBtn != null) {
            bluetoothOnBtn.setOnTouchListener(onBluetoothEnableClick);
        }
        if (locationPermissionBtn != null) {
            locationPermissionBtn.setOnTouchListener(onLocationPermissionClick);
        }
        if (locationOnBtn != null) {
            locationOnBtn.setOnTouchListener(onLocationEnableClick);
        }
        // The background location checkbox is made visible and wired up only when the app reports
        // GPS use; otherwise it keeps whatever visibility the layout gives it.
        if (AppManager.getInstance().hasGPS()) {
            if (locationBackgroundOnBtn != null) {
                locationBackgroundOnBtn.setVisibility(View.VISIBLE);
                locationBackgroundOnBtn.setOnTouchListener(onBackgroundLocationEnableClick);
            }
        }

        // getDefaultAdapter returns null on a device without Bluetooth, and then the box stays
        // unticked.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothOnBtn != null) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothOnBtn.setChecked(true);
            }
        }
        if (locationPermissionBtn != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above, an already granted fine location permission ticks its box.
                // It also enables the background checkbox, because background access is asked for
                // only after foreground access.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                   locationPermissionBtn.setChecked(true);
                   if (locationBackgroundOnBtn != null) {
                       locationBackgroundOnBtn.setEnabled(true);
                       // It is cleared here and may be ticked again below once the background
                       // permission check runs, so the order of these two blocks matters.
                       locationBackgroundOnBtn.setChecked(false);
                   }
                }
            }
        }

        LocationManager locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationOnBtn != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A GPS provider that is already on ticks the location checkbox; onResume repeats
                // this check later.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationOnBtn.setChecked(true);
                }
            }
        }
        if (locationBackgroundOnBtn != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Background location is a separate permission only from API 29, so on older
                // versions this box is never pre-ticked here.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                   locationBackgroundOnBtn.setChecked(true);
                }
            }
        }

        BodyTextView description = rootView.findViewById(R.id.setup_description);
        if (description != null) {
            switch (type) {
                case INTRO_1_FRAGMENT:
                    // Intro text comes from string resources that are parsed as HTML; other page
                    // types keep the text the layout gives them.
                    description.setText(StyledActivity.fromHtml(String.valueOf(getResources().getText(R.string.setup_intro_1))));
                    break;
                case INTRO_2_FRAGMENT:
                    description.setText(StyledActivity.fromHtml(String.valueOf(getResources().getText(R.string.setup_intro_2))));
                    break;
            }
        }

        // Check button layout
        SetupActivity activity = (SetupActivity) requireActivity();
        // The last page, or a single page, hides the next button; every other page hides the home
        // button instead. For example, with three pages, index 2 shows only home, while indexes 0
        // and 1 show only next.
        if (activity.getPagerAdapter().getCount() == 1 || activity.getPagerAdapter().getCount() - 1 == currentIndex) {
            StyledButton nextBtn = rootView.findViewById(R.id.setup_next_btn);
            nextBtn.setVisibility(View.GONE);
        } else {
            StyledButton homeBtn = rootView.findViewById(R.id.setup_home_btn);
            if (homeBtn != null) {
                homeBtn.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    // endregion

    // region App Lifecycle

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the location settings screen ticks the box
        // whether or not onActivityResult reported RESULT_OK.
        LocationManager locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                CheckBox locationOnBtn = rootView.findViewById(R.id.setup_location_on_btn);
                if (locationOnBtn != null) {
                    locationOnBtn.setChecked(true);
                }
            }
        }
    }

    // endregion

    // region Listeners

    View.OnTouchListener onBluetoothEnableClick = new View.OnTouchListener() {
        // Each listener acts only on ACTION_DOWN and returns true for it, so the checkbox's own
        // touch handling never receives the press. Other actions return false and pass through.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // When Bluetooth is already on, the touch does nothing beyond being consumed.
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The outcome arrives in onActivityResult under REQUEST_ENABLE_BT.
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                return true;
            }
            return false;
        }
    };

    View.OnTouchListener onLocationPermissionClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and above, nothing happens when the permission is already granted;
                    // below 23 the touch is only consumed.
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the location permission.
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setTitle(R.string.setup_location_permission_dialog);
                            builder.setMessage(R.string.setup_location_permission_text);
                            // The dialog's positive button issues the same request as the
                            // no-rationale branch, and the negative button only closes the dialog,
                            // so the box stays unticked.
                            builder.setPositiveButton(R.string.setup_warning_positive, (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                // The grant or denial returns through onRequestPermissionsResult
                                // with REQUEST_LOCATION_PERMISSION.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                            });
                            builder.setNegativeButton(R.string.setup_location_negative, (dialogInterface, i) -> dialogInterface.dismiss());
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // No explanation needed, we can request the permission.
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);

                            // REQUEST_LOCATION_PERMISSION is an app-defined int constant. The callback method gets the
                            // result of the request.
                        }
                    }
                }

                return true;
            }
            return false;
        }
    };

    View.OnTouchListener onLocationEnableClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final LocationManager locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Opens the system location settings only while GPS is off. The box is then
                    // ticked by onActivityResult on RESULT_OK or by the next onResume.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Intent locationEnableIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(locationEnableIntent, REQUEST_ENABLE_LOCATION);
                    }
                }
                return true;
            }
            return false;
        }
    };

    View.OnTouchListener onBackgroundLocationEnableClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The rationale dialog is shown when the system asks for one; otherwise the
                    // permission is requested straight away. Either path ends in
                    // onRequestPermissionsResult with REQUEST_BACKGROUND_LOCATION_PERMISSION.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the location permission.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        builder.setTitle(R.string.setup_background_location_permission_dialog);
                        builder.setMessage(R.string.setup_background_location_permission_text);
                        builder.setPositiveButton(R.string.setup_warning_positive, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION_PERMISSION);
                        });
                        builder.setNegativeButton(R.string.setup_location_negative, (dialogInterface, i) -> dialogInterface.dismiss());
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // No explanation needed, we can request the permission.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION_PERMISSION);

                        // REQUEST_BACKGROUND_LOCATION_PERMISSION is an app-defined int constant. The callback method gets the
                        // result of the request.
                    }
                }

                return true;
            }
            return false;
        }
    };

    // endregion

    // region Intent Callbacks

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only RESULT_OK ticks a box; a cancelled or refused request leaves it as it was. Any
        // other request code is ignored.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                CheckBox bluetoothOnBtn = rootView.findViewById(R.id.setup_bluetooth_on_btn);
                if (bluetoothOnBtn != null) {
                    bluetoothOnBtn.setChecked(true);
                }
            }
        } else if (requestCode == REQUEST_ENABLE_LOCATION) {
            if (resultCode == RESULT_OK) {
                CheckBox locationOnBtn = rootView.findViewById(R.id.setup_location_on_btn);
                if (locationOnBtn != null) {
                    locationOnBtn.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // An interrupted request can deliver empty result arrays, so the length is checked
                // before reading the first entry.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CheckBox locationPermissionBtn = rootView.findViewById(R.id.setup_location_permission_btn);
                    if (locationPermissionBtn != null) {
                        locationPermissionBtn.setChecked(true);
                    }

                    CheckBox locationBackgroundOnBtn = rootView.findViewById(R.id.setup_background_location_on_btn);
                    if (locationBackgroundOnBtn != null) {
                        // Mirrors onCreateView: once foreground location is granted, the
                        // background checkbox becomes usable but starts unticked.
                        locationBackgroundOnBtn.setEnabled(true);
                        locationBackgroundOnBtn.setChecked(false);
                    }
                }

                break;
            case REQUEST_BACKGROUND_LOCATION_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CheckBox locationBackgroundOnBtn = rootView.findViewById(R.id.setup_background_location_on_btn);
                    if (locationBackgroundOnBtn != null) {
                        locationBackgroundOnBtn.setChecked(true);
                    }
                }

                break;
        }
    }

    // endregion

    // region Styling

    /**
     * Method to apply style components to view.
     */
    protected void applyStyles() {
        // Styling applies only when the layout has a slider wrap and a style has been built.
        View sliderWrap = rootView.findViewById(R.id.page_slider_wrap);
        if (sliderWrap != null && pageStyle != null) {
            StyledActivity.applyStyleToView(getContext(), sliderWrap, pageStyle);
        }
    }

    /**
     * Method to add position icons to footer.
     * Each icon will be configured based on the
     * current position with the current location
     * being highlighted.
     */
    private void setupPositionIcons() {
        // check if footer show be created
        int count = ((SetupActivity) requireActivity()).getPagerAdapter().getCount();
        // With one page or none, no position dots are drawn.
        if (count <= 1) {
            return;
        }

        ImageView imageView;
        Drawable icon;
        LinearLayout iconsWrap = rootView.findViewById(R.id.setup_dots_wrap);
        // One dot is drawn per page. The dot at currentIndex gets the highlight colour and the
        // others get the foreground colour; with three pages at index 1, dot 1 is highlighted and
        // dots 0 and 2 are not. If the highlight colour is null, the current dot takes the
        // foreground colour like the rest.
        for (int i = 0; i < count; i++) {
            // create icon
            imageView = new ImageView(getContext());

            // determine model
            icon = ContextCompat.getDrawable(requireContext(), R.drawable.position_dot);

            // configure coloring
            if (i == currentIndex && pageStyle.getHighlightColor() != null) {
                // SRC_ATOP draws the colour only over the dot's opaque pixels, so the dot keeps
                // its shape.
                icon.setColorFilter(new PorterDuffColorFilter(pageStyle.getHighlightColor(), PorterDuff.Mode.SRC_ATOP));
            } else if (pageStyle.getForegroundColor() != null) {
                icon.setColorFilter(new PorterDuffColorFilter(pageStyle.getForegroundColor(), PorterDuff.Mode.SRC_ATOP));
            }

            // configure padding
            int padding = (int) getResources().getDimension(R.dimen.position_icon_padding);
            // Padding is horizontal only, which spaces the dots apart without changing their
            // height.
            imageView.setPadding(padding, 0, padding, 0);

            // add icon to footer
            imageView.setImageDrawable(icon);
            iconsWrap.addView(imageView);
        }
    }

    // endregion
}
