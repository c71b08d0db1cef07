/*
 * Empties every local table that holds user data, then the app's shared preferences, so a later
 * sign-in starts with nothing left from the previous user. RECORDS is the one list clearAll walks,
 * calling SugarRecord.deleteAll once per class. LogOutUtils calls clearAll after it removes the
 * accounts and before it opens the log-in screen.
 */
package com.ixtador.customerapp.utils;

import android.content.Context;

import com.orm.SugarRecord;
import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.AllergenProfileAllergen;
import com.ixtador.customerapp.datamodel.CalendarEvent;
import com.ixtador.customerapp.datamodel.ConceptDefinition;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.Device;
import com.ixtador.customerapp.datamodel.FromYourChef;
import com.ixtador.customerapp.datamodel.MKSAccount;
import com.ixtador.customerapp.datamodel.Menu;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.MenuItemAllergen;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.PlanMenuItem;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.SchoolContact;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.datamodel.UserProfileImage;
import com.ixtador.customerapp.datamodel.VariableStationDefinition;

public class DataUtils {

    /**
     * Every table the signed-in user's data is stored in.
     */
    private static final Class<?>[] RECORDS = {
            Allergen.class, AllergenProfile.class, AllergenProfileAllergen.class, CalendarEvent.class,
            ConceptDefinition.class, Credentials.class, Device.class, FromYourChef.class,
            MKSAccount.class, Menu.class, MenuItem.class, MenuItemAllergen.class,
            MenuItemFavorite.class, PlanMenuItem.class, RecommendedItem.class, School.class,
            SchoolContact.class, Student.class, StudentAccountAccessRequest.class,
            UserProfileImage.class, VariableStationDefinition.class
    };

    /**
     * Wipes all stored data of the previous user: every record and the app preferences. The
     * AccountManager account and the device id are left as they are.
     */
    public static void clearAll(Context context) {
        // deleteAll empties a table but leaves the table itself in place. A data class that stores
        // rows but is not listed in RECORDS keeps those rows across a log-out.
        for (Class<?> record : RECORDS) {
            SugarRecord.deleteAll(record);
        }
        // commit() writes synchronously, so the preferences are already empty on disk when
        // clearAll returns and the log-in screen starts.
        context.getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
