/*
 * Chooses the binding class for an inflated data-bound layout. DataBindingUtil reaches it through
 * the merged mapper with the layout id and the root view. The root must carry the compiler-style
 * tag "layout/NAME_0", and a matching id then yields one of five bindings. Lookups for multi-root
 * layouts, tags or BR ids find nothing here.
 */
package com.garvovik.letsgo.car.passenger;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garvovik.letsgo.car.passenger.databinding.ActivityProfileBindingImpl;
import com.garvovik.letsgo.car.passenger.databinding.ActivitySelectedRequestBindingImpl;
import com.garvovik.letsgo.car.passenger.databinding.ActivitySettingsBinding;
import com.garvovik.letsgo.car.passenger.databinding.FragmentRegistrationBinding;
import com.garvovik.letsgo.car.passenger.databinding.FragmentRideRequestingBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * Maps each data-bound layout (by its root tag "layout/NAME_0") to its binding class, as the data
 * binding compiler's generated mapper does.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // For activity_profile the root must be tagged "layout/activity_profile_0"; a root with no
        // tag, or with another layout's tag, yields null, so no binding is made.
        if (tag == null || !tag.equals("layout/" + view.getResources().getResourceEntryName(layoutId) + "_0")) return null;
        if (layoutId == R.layout.activity_profile) return new ActivityProfileBindingImpl(component, view);
        if (layoutId == R.layout.activity_selected_request) return new ActivitySelectedRequestBindingImpl(component, view);
        if (layoutId == R.layout.fragment_ride_requesting) return new FragmentRideRequestingBindingImpl(component, view);
        if (layoutId == R.layout.fragment_registration) return new FragmentRegistrationBinding(component, view);
        if (layoutId == R.layout.activity_settings) return new ActivitySettingsBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Zero stands for no known layout for the tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Returning the base adapters mapper makes the merged mapper consult it as well.
        return Collections.singletonList(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
