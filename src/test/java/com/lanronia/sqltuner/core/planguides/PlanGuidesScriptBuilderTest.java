/*
 * Checks the plan-guide script built for a parameterized statement whose text contains a quoted
 * literal, together with the helpers that prepare its inputs. It also checks the list of guide
 * types and that an Oracle hint gets no plan guide.
 */
package com.lanronia.sqltuner.core.planguides;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.planguides.scripts.PlanGuidesScriptBuilder;

class PlanGuidesScriptBuilderTest {

    private final PlanGuidesScriptBuilder builder = new PlanGuidesScriptBuilder();

    @Test
    void editedSqlGuideIsDroppedAndCreatedAgain() {
        ETTuningCase tuningCase = ETTuningFactory.eINSTANCE.createETTuningCase();
        tuningCase.setStatement("SELECT * FROM Customers WHERE Name = 'Bob' AND Id = :id");
        ETBindVariable id = ETTuningFactory.eINSTANCE.createETBindVariable();
        id.setName("id");
        id.setType("int");
        id.setValue(Integer.valueOf(7));
        tuningCase.getBindVariables().add(id);
        // The bind variable's value takes the place of :id, which gives Id = 7, while the literal
        // stays as it is.
        assertEquals("SELECT * FROM Customers WHERE Name = 'Bob' AND Id = 7",
                PlanGuidesUtil.replaceBindVariablesInStatement(tuningCase.getStatement(), tuningCase.getBindVariables()));
        // The expected script first switches to the database and, because the last argument is
        // true, drops the guide of the same name before creating it again. Inside the creation
        // call, :id becomes @id, the quotes of the literal are doubled inside N'...', @params is
        // built from the variable's name and type, and the trimmed hint text is wrapped as OPTION
        // (MAXDOP 1).
        assertEquals("USE [Sales];\n"
                + "EXEC sp_control_plan_guide N'DROP', N'PG_CUST';\n"
                + "EXEC sp_create_plan_guide @name = N'PG_CUST', @stmt = N'SELECT * FROM Customers WHERE Name = ''Bob'' AND Id = @id',"
                + " @type = N'SQL', @module_or_batch = NULL, @params = N'@id int', @hints = N'OPTION (MAXDOP 1)';\n",
                builder.getPlanGuideCreationScript("Sales", "PG_CUST", tuningCase.getStatement(), EnumPlanGuideType.SQL,
                        "", PlanGuidesUtil.getParametersFromStatement(tuningCase.getStatement(), tuningCase), PlanGuidesUtil.fixHintText(" MAXDOP 1 "), true));
    }

    @Test
    void typesInDeclarationOrderAndOnlyQueryHintsApply() {
        // The types are expected in exactly this order.
        assertArrayEquals(new String[] { "OBJECT", "SQL", "TEMPLATE" }, EnumPlanGuideType.getTypes());
        // FIRST_ROWS is an Oracle hint, so plan guides do not apply to it and its hint name is
        // empty.
        assertFalse(PlanGuidesUtil.shouldApply(EnumHintType.FIRST_ROWS));
        assertEquals("", PlanGuidesUtil.getNameforHint(EnumHintType.FIRST_ROWS));
    }
}
