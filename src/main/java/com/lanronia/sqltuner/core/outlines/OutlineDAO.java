package com.lanronia.sqltuner.core.outlines;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;

/**
 * Reads the stored outlines (USER_OUTLINES) of the connected Oracle user.
 */
@SuppressWarnings("nls")
public class OutlineDAO {

    private static final Log log = ETLogFactory.getLog(null, OutlineDAO.class);

    private final IConnectionPoolProvider provider;

    public OutlineDAO(IConnectionPoolProvider provider) {
        this.provider = provider;
    }

    /**
     * The outline names by category, categories and names in alphabetical order. The map can be
     * changed by the caller. When the outlines cannot be read, the failure is logged and the map
     * holds what was read (the wizard still offers its default category).
     */
    public Map<String, List<String>> getOutlines() {
        Map<String, List<String>> outlines = new LinkedHashMap<String, List<String>>();
        boolean own = !(provider instanceof ETTuningJobManager);
        IConnectionPool pool = own ? new ConnectionPool(provider.getDatasource()) : ((ETTuningJobManager) provider).getConnectionPool();
        Connection connection = null;
        try {
            connection = pool.checkoutConnection();
            try (PreparedStatement ps = connection.prepareStatement("SELECT CATEGORY, NAME FROM USER_OUTLINES ORDER BY CATEGORY, NAME");
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    List<String> names = outlines.get(rs.getString(1));
                    if (names == null) {
                        names = new ArrayList<String>();
                        outlines.put(rs.getString(1), names);
                    }
                    names.add(rs.getString(2));
                }
            }
        } catch (SQLException | IllegalStateException e) {
            log.error(e.getMessage(), e);
        } finally {
            if (connection != null) {
                pool.checkinConnection(connection);
            }
            if (own) {
                ((ConnectionPool) pool).close();
            }
        }
        return outlines;
    }
}
