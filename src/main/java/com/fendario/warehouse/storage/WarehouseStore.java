/*
 * Keeps warehouses in a SQLite file, one row per owner UUID, over one JDBC connection. initialize
 * must run before load or save because it opens that connection and creates the table. save checks
 * revisions: a write that finds a stored revision other than the one passed throws rather than
 * overwrite it.
 */
package com.fendario.warehouse.storage;

import java.io.File;
import java.sql.*;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

public final class WarehouseStore {
    private final File file;
    private Connection connection;

    public WarehouseStore(File dataFolder, FileConfiguration config) { file = new File(dataFolder, config.getString("storage.file", "warehouse.db")); }

    public void initialize() throws SQLException {
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        try (PreparedStatement st = connection.prepareStatement("CREATE TABLE IF NOT EXISTS warehouse (owner TEXT PRIMARY KEY, level INT, language TEXT, items TEXT, revision INT)")) { st.execute(); }
    }
    public StoredWarehouse load(UUID owner) throws SQLException {
        try (PreparedStatement st = connection.prepareStatement("SELECT level, language, items, revision FROM warehouse WHERE owner = ?")) {
            st.setString(1, owner.toString()); ResultSet rs = st.executeQuery();
            return rs.next() ? new StoredWarehouse(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getLong(4)) : null;
        }
    }
    /** Writes when the stored revision is data.revision (0: no row yet); gives the new revision. */
    public long save(UUID owner, StoredWarehouse data) throws SQLException {
        // Revision 0 inserts, and IGNORE turns an existing row into zero changes so a second first
        // save throws; otherwise the update needs a matching stored revision. Saving revision 3
        // writes and returns 4.
        try (PreparedStatement st = connection.prepareStatement(data.revision == 0 ? "INSERT OR IGNORE INTO warehouse (level, language, items, revision, owner) VALUES (?,?,?,?,?)"
                : "UPDATE warehouse SET level = ?, language = ?, items = ?, revision = ? WHERE owner = ? AND revision = " + data.revision)) {
            // Owner is bound last in both statements so these setters fit either one.
            st.setInt(1, data.level); st.setString(2, data.language); st.setString(3, data.items); st.setLong(4, data.revision + 1); st.setString(5, owner.toString());
            if (st.executeUpdate() != 1) throw new SQLException("Warehouse " + owner + " changed after revision " + data.revision);
            return data.revision + 1;
        }
    }
    public void close() throws SQLException { if (connection != null) connection.close(); }
}
