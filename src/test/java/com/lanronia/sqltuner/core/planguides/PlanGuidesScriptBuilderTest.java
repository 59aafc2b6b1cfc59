package com.lanronia.sqltuner.core.planguides;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.planguides.scripts.PlanGuidesScriptBuilder;

class PlanGuidesScriptBuilderTest {

    private final PlanGuidesScriptBuilder builder = new PlanGuidesScriptBuilder();

    @Test
    void objectGuideForAProcedureStatement() {
        assertEquals("USE [Sales];\n"
                + "EXEC sp_create_plan_guide @name = N'PG_ORDERS', @stmt = N'SELECT * FROM Orders WHERE Id = @id',"
                + " @type = N'OBJECT', @module_or_batch = N'dbo.GetOrder', @params = NULL, @hints = N'OPTION (HASH JOIN)';\n",
                builder.getPlanGuideCreationScript("Sales", "PG_ORDERS", "SELECT * FROM Orders WHERE Id = @id",
                        EnumPlanGuideType.OBJECT, PlanGuidesUtil.getPlanGuideObjectName("dbo", "GetOrder"), "",
                        PlanGuidesUtil.getNameforHint(EnumHintType.HASH_JOIN), false));
    }

    @Test
    void editedSqlGuideIsDroppedAndCreatedAgain() {
        assertEquals("USE [Sales];\n"
                + "EXEC sp_control_plan_guide N'DROP', N'PG_CUST';\n"
                + "EXEC sp_create_plan_guide @name = N'PG_CUST', @stmt = N'SELECT * FROM Customers WHERE Name = ''Bob'' AND Id = @id',"
                + " @type = N'SQL', @module_or_batch = NULL, @params = N'@id int', @hints = N'OPTION (MAXDOP 1)';\n",
                builder.getPlanGuideCreationScript("Sales", "PG_CUST", "SELECT * FROM Customers WHERE Name = 'Bob' AND Id = :id",
                        EnumPlanGuideType.SQL, "", "@id int", PlanGuidesUtil.fixHintText(" MAXDOP 1 "), true));
    }

    @Test
    void typesInDeclarationOrderAndOnlyQueryHintsApply() {
        assertArrayEquals(new String[] { "OBJECT", "SQL", "TEMPLATE" }, EnumPlanGuideType.getTypes());
        assertFalse(PlanGuidesUtil.shouldApply(EnumHintType.FIRST_ROWS));
        assertEquals("", PlanGuidesUtil.getNameforHint(EnumHintType.FIRST_ROWS));
    }
}
