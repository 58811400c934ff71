/*
 * Dialect that reuses DialectBase behaviour but always reports its metadata as read-only;
 * isParquetDriver recognises a driver string by either of two names, ignoring case.
 */
package TordeVo;

import DalriZa.ConnectionHandle;
import DalriZa.StringUtils;

public class ParquetDialect extends DialectBase {
    public ParquetDialect(ConnectionHandle cn) {
        super(cn);
    }
    
    public static boolean isParquetDriver(String driver) {
        return !StringUtils.isEmpty(driver) && (StringUtils.equalsIgnoreCase(driver, "parquet")
        		|| StringUtils.equalsIgnoreCase(driver, "cdata.jdbc.parquet.ParquetDriver"));
    }
    
    @Override
    public DialectMetadata getMetadata() {
    	DialectMetadata md = super.getMetadata();
        md.readOnly = true;
    	return md;
    }
}
