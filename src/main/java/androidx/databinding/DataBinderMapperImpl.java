package androidx.databinding;

/**
 * The mapper DataBindingUtil builds (normally generated): this app's layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.garvovik.letsgo.car.passenger.DataBinderMapperImpl());
    }
}
