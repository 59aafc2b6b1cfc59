/*
 * Pins the text of generated statistics queries. It covers the Oracle table query for a recent and
 * an old server version, SQL Server's DBCC SHOW_STATISTICS with quoting, the first statistic
 * listed for SQL Server, and the skew scale that counts values above an even share.
 */
package com.lanronia.sqltuner.core.viewstatistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

class StatisticsQueriesTest {

    @Test
    void oracleTableStatisticsFollowTheVersion() {
        assertEquals("SELECT t.TABLE_NAME, t.OWNER, t.NUM_ROWS, t.BLOCKS, t.EMPTY_BLOCKS, t.AVG_SPACE, t.CHAIN_CNT, t.AVG_ROW_LEN,"
                + " t.SAMPLE_SIZE, TO_CHAR(t.LAST_ANALYZED, 'YYYY-MM-DD HH24:MI:SS') AS LAST_ANALYZED, t.GLOBAL_STATS, t.USER_STATS,"
                + " s.STATTYPE_LOCKED, s.STALE_STATS, t.MONITORING FROM ALL_TABLES t LEFT JOIN ALL_TAB_STATISTICS s"
                + " ON s.OWNER = t.OWNER AND s.TABLE_NAME = t.TABLE_NAME AND s.OBJECT_TYPE = 'TABLE'"
                + " WHERE t.OWNER = ? AND t.TABLE_NAME = ?", StatisticsQueries.getOracleTableQuery(ServerVersion.V10_2));
        // For version 9.2 the query leaves out the STALE_STATS column that the 10.2 query selects.
        assertFalse(StatisticsQueries.getOracleTableQuery(new ServerVersion("9.2")).contains("STALE_STATS"));
        // The statistics listed for SQL Server 9.0 start with TABLE_NAME.
        assertEquals(EnumStatistics.TABLE_NAME,
                EnumStatistics.getStatisticsForServerType(EnumServerType.SQLSERVER, ServerVersion.V9_0).get(0));
    }

    @Test
    void sqlServerHistogramOfAStatisticsObject() {
        // The object name goes in brackets inside an N'' literal, and its single quote is doubled:
        // O'Hara becomes O''Hara.
        assertEquals("DBCC SHOW_STATISTICS (N'[dbo].[O''Hara]', N'st_name') WITH HISTOGRAM, NO_INFOMSGS",
                StatisticsQueries.getShowStatistics("dbo", "O'Hara", "st_name", "HISTOGRAM"));
    }

    @Test
    void skewCountsValuesAboveTheEvenShare() {
        // The expected text fixes which scales appear as keys, their order, and the count in each.
        Map<EnumSkewScale, Integer> skewed = EnumSkewScale.getSkewScale(Arrays.asList(10L, 20L, 70L, 80L), 4);
        assertEquals("{FACT0_5=1, FACT1=1, FACT1_5=1, FACT2=0}", skewed.toString());
        // With the same number of values, this set gives zero in every bucket.
        assertEquals("{FACT0_5=0, FACT1=0, FACT1_5=0, FACT2=0}",
                EnumSkewScale.getSkewScale(Arrays.asList(20L, 40L, 60L, 80L), 4).toString());
    }
}
