package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.ixtador.disklrucache.Cacheable;

import java.util.List;

public class ConceptDefinition extends SugarRecord implements Cacheable {

    long menuId;
    int week;
    int day;

    public ConceptDefinition() {}

    /**
     * The concept definitions stored for one day of one cycle week of a menu.
     */
    public static List<ConceptDefinition> getConceptDefinitions(long menuId, int day, int week) {
        // Sugar maps camelCase fields to upper snake-case columns, hence MENU_ID. Arguments follow
        // the placeholders: menu, day, week.
        return SugarRecord.find(ConceptDefinition.class, "MENU_ID=? AND DAY=? AND WEEK=?",
                String.valueOf(menuId), String.valueOf(day), String.valueOf(week));
    }
}
