package com.cmcc.mvpad.control;

import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpMapParcelableTest {

    @Test
    public void mapWithUnparcelableValueSurvivesAParcel() {
        Object notSerializable = new Object();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("item", notSerializable);
        HttpMapParcelable hmp = new HttpMapParcelable();
        hmp.setParcelMap(map);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(hmp, 0);
        parcel.setDataPosition(0);
        HttpMapParcelable read = parcel.readParcelable(HttpMapParcelable.class.getClassLoader());
        parcel.recycle();

        assertSame(notSerializable, read.getParcelMap().get("item"));
    }
}
