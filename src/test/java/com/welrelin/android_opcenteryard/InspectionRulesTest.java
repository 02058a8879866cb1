/*
 * Checks how a damage code typed into InspectionData, built from the configuration the launched
 * app loads, sets the area, type and severity picker indexes. It also checks that moving one index
 * rebuilds the code and drops every part after the one that changed.
 */
package com.welrelin.android_opcenteryard;

import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.InspectionData;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the inspection jobs rest on: how a damage code maps onto the pickers' entries. */
public class InspectionRulesTest extends YardTestBase {

    @Test
    public void aTypedCodesIndexesPickTheSameEntriesWhetherOrNotAListHasItsBlankYet() throws Exception {
        launch();
        // InspectionData is built from the loaded configuration, so the test waits until launch
        // has filled it in.
        waitFor(() -> AppState.getConfigData() != null);
        InspectionData d = new InspectionData(AppState.getConfigData());
        d.DamageTypes().add(0, new SpinnerData("", "")); // shown with its blank; areas and severities not yet
        assertTrue(d.SetDamageCode("02DE2")); // Front: Bumper 01, Hood 02
        assertEquals(2, d.getDamageAreaIndex());
        assertEquals(2, d.getDamageTypeIndex());
        assertEquals(2, d.getDamageSeverityIndex());
        // Changing the type keeps area 02 but drops the old severity: "02DE2" becomes "02BR", and
        // changing the area drops both later parts.
        d.SetDamageTypeIndex(3);
        assertEquals("02BR", d.getDamageCode());
        d.SetDamageSeverityIndex(3);
        assertEquals("02BR3", d.getDamageCode());
        d.SetDamageAreaIndex(1);
        assertEquals("01", d.getDamageCode());
    }
}
