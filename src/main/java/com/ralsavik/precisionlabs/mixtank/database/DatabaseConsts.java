package com.ralsavik.precisionlabs.mixtank.database;

/**
 * Column names of the MixTank_DB and weather_db tables (see src/main/assets-src). Each constant's
 * field name is its own name, except where SqliteDataManager reads or filters one table's column
 * with another table's constant: those columns share one name.
 */
public class DatabaseConsts {

    /**
     * A column whose name is the constant's own name.
     */
    public interface Field {
        String name();

        default String getFieldName() {
            return name();
        }
    }

    public enum MixingOrderFields implements Field {
        MixingOrderID, MixingOrderIDOnServer, MixingOrderName, CreatedDate, PrecautionCount,
        IsDelete, IsLocalDelete, IsSync
    }

    public enum MixSheetFields implements Field {
        MixSheetId, MixSheetName, ServerId, MixingOrderId, SprayLogServerId, MixingOrderServerId,
        FieldSize, FieldSizeUnit, SprayVolume, SprayVolumeUnit, TankSize, TankSizeUnit, Nozzle,
        CreatedDate, IsDelete, IsLocalDelete, IsSync
    }

    public enum SprayLogFields implements Field {
        SprayLogId, SprayLogName, SprayLogCreatedDate, StartTime, StopTime, LastStartTime,
        Intervals, Duration, Latitude, Longitude, WindDirection, WindSpeed, Temperature, Condition,
        Notes, MixSheetId, MixSheetServerId, MixingOrderId, MixingOrderServerId, ServerId,
        IsDelete, IsLocalDelete, IsSync
    }

    public enum ProductFields implements Field {
        ProductId, ProductName, ServerId, FormulationOrder, CategoryName, IsDelete
    }

    /**
     * The map's order column is read and deleted through MixingOrderFields.MixingOrderID, and its
     * product column through ProductFields.ProductId.
     */
    public enum MixingOrderProductMap {
        MixingOrderId(MixingOrderFields.MixingOrderID.getFieldName()),
        ProductId(ProductFields.ProductId.getFieldName());

        private final String fieldName;

        MixingOrderProductMap(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    public enum MixSheetProductMap implements Field {
        MixSheetId, ProductId, Quantity, Unit, AreaVolume, EpaReg, Rei, IsLocalDelete, IsDelete
    }

    public enum WINDDIRECTIONFIELDS implements Field {
        LowerRange, UpperRange, WindAbbreviation
    }

    public enum WEATHERCONDITIONFIELDS implements Field {
        IconCode, IconDescription
    }
}
