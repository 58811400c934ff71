/*
 * Holds a configured connection source with row, timeout and config-only settings, and loads its
 * property table from a named configuration. The first applySettings call merges the
 * configuration's properties in and stores a snapshot back on it; later calls restore that
 * snapshot wholesale.
 */
package DalriZa;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigurableDataSource extends ConnectionHandle {

   private int maxRows;
   private long timeout;
   /**
    * Stamped once, when the instance is built.
    */
   private long createdAt = System.currentTimeMillis();
   private boolean driverConfigOnly;
   private NamedConnectionConfig settings;

   public ConfigurableDataSource(String config) {
      super(config);
   }

   @Override
   public Cursor createCursor() {
      return new ResultSet();
   }

   public boolean isDriverConfigOnly() {
      return driverConfigOnly;
   }

   public void setDriverConfigOnly(boolean driverConfigOnly) {
      this.driverConfigOnly = driverConfigOnly;
   }

   public long getCreatedAt() {
      return this.createdAt;
   }

   public int getMaxRows() {
      return this.maxRows;
   }

   public void setMaxRows(int maxRows) {
      this.maxRows = maxRows;
   }

   public long getTimeout() {
      return this.timeout;
   }

   public void setTimeout(long timeout) {
      this.timeout = timeout;
   }

   public NamedConnectionConfig getSettings() {
      return this.settings;
   }

   public void setSettings(NamedConnectionConfig settings) {
      this.settings = settings;
      // settings must be non-null; its name and description are copied onto this source.
      setName(settings.getName());
      setDescription(settings.getDescription());
   }

   public void applySettings(NamedConnectionConfig config) {

      Hashtable newProperties = config.getSavedProperties();
      // No snapshot yet: merge the config's properties over the current ones, then save a copy of
      // the merged table, so later calls take the else branch.
      if (newProperties == null) {
         newProperties = config.getProperties();
         for (Enumeration i = newProperties.keys(); i.hasMoreElements(); ) {
            String key = (String)i.nextElement();
            setProperty(key, newProperties.get(key));
         }
         Hashtable savedProperties = new Hashtable();
         for (Enumeration i = properties.keys(); i.hasMoreElements(); ) {
            String key = (String)i.nextElement();
            savedProperties.put(key, properties.get(key));
         }
         config.setSavedProperties(savedProperties);
      } else {
         replaceProperties(newProperties);
      }

      // The key is looked up lowercased, as driverconfigonly; a missing value counts as false, and
      // this only ever turns config-only on.
      if (StringUtils.toBoolean((String)config.getProperties().get("DriverConfigOnly".toLowerCase()), false)) {
         getOptions().setConfigOnly(true);
      }
   }

   public void replaceProperties(Hashtable subst) {
      // Keys absent from subst are dropped rather than kept.
      properties.clear();
      final Enumeration e = subst.keys();
      while (e.hasMoreElements()) {
         final String key = (String)e.nextElement();
         properties.put(key, subst.get(key));
      }
   }
}
