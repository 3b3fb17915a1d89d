package com.ralsavik.precisionlabs.mixtank.database;

/**
 * Column names of the MixTank_DB and weather_db tables (see src/main/assets-src). Each constant's
 * field name is its own name, except where SqliteDataManager reads or filters one table's column
 * with another table's constant: those columns share one name.
 */
public class DatabaseConsts {

    public enum MixingOrderFields {
        MixingOrderID, MixingOrderIDOnServer, MixingOrderName, CreatedDate, PrecautionCount,
        IsDelete, IsLocalDelete, IsSync;

        public String getFieldName() {
            return name();
        }
    }

    public enum MixSheetFields {
        MixSheetId, MixSheetName, ServerId, MixingOrderId, SprayLogServerId, MixingOrderServerId,
        FieldSize, FieldSizeUnit, SprayVolume, SprayVolumeUnit, TankSize, TankSizeUnit, Nozzle,
        CreatedDate, IsDelete, IsLocalDelete, IsSync;

        public String getFieldName() {
            return name();
        }
    }

    public enum SprayLogFields {
        SprayLogId, SprayLogName, SprayLogCreatedDate, StartTime, StopTime, LastStartTime,
        Intervals, Duration, Latitude, Longitude, WindDirection, WindSpeed, Temperature, Condition,
        Notes, MixSheetId, MixSheetServerId, MixingOrderId, MixingOrderServerId, ServerId,
        IsDelete, IsLocalDelete, IsSync;

        public String getFieldName() {
            return name();
        }
    }

    public enum ProductFields {
        ProductId, ProductName, ServerId, FormulationOrder, CategoryName, IsDelete;

        public String getFieldName() {
            return name();
        }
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

    public enum MixSheetProductMap {
        MixSheetId, ProductId, Quantity, Unit, AreaVolume, EpaReg, Rei, IsLocalDelete, IsDelete;

        public String getFieldName() {
            return name();
        }
    }

    public enum WINDDIRECTIONFIELDS {
        LowerRange, UpperRange, WindAbbreviation;

        public String getFieldName() {
            return name();
        }
    }

    public enum WEATHERCONDITIONFIELDS {
        IconCode, IconDescription;

        public String getFieldName() {
            return name();
        }
    }
}
