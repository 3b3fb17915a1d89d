-- MixTank_DB: the saved mixing orders, mix sheets and spray logs (see DatabaseConsts).
-- build/resources.sh makes src/main/assets/MixTank_DB from this script with sqlite3.
-- Ids come from the insert's row id; flags not written on insert default to 0.
CREATE TABLE MixingOrder (
  MixingOrderID INTEGER PRIMARY KEY AUTOINCREMENT, MixingOrderIDOnServer INTEGER DEFAULT 0,
  MixingOrderName TEXT, CreatedDate TEXT, PrecautionCount INTEGER DEFAULT 0,
  IsDelete INTEGER DEFAULT 0, IsLocalDelete INTEGER DEFAULT 0, IsSync INTEGER DEFAULT 0);
-- One row per product of each saved order, so ProductId repeats.
CREATE TABLE Product (
  ProductId INTEGER, ProductName TEXT, ServerId INTEGER DEFAULT 0, FormulationOrder INTEGER DEFAULT 0,
  CategoryName TEXT, IsDelete INTEGER DEFAULT 0);
CREATE TABLE MixingOrderProductMap (
  MixingOrderID INTEGER, ProductId INTEGER, IsLocalDelete INTEGER DEFAULT 0);
CREATE TABLE MixSheet (
  MixSheetId INTEGER PRIMARY KEY AUTOINCREMENT, MixSheetName TEXT, ServerId INTEGER DEFAULT 0,
  MixingOrderId INTEGER DEFAULT 0, SprayLogServerId INTEGER DEFAULT 0, MixingOrderServerId INTEGER DEFAULT 0,
  FieldSize REAL, FieldSizeUnit TEXT, SprayVolume REAL, SprayVolumeUnit TEXT, TankSize REAL,
  TankSizeUnit TEXT, Nozzle TEXT, CreatedDate TEXT,
  IsDelete INTEGER DEFAULT 0, IsLocalDelete INTEGER DEFAULT 0, IsSync INTEGER DEFAULT 0);
CREATE TABLE MixSheetProductMap (
  MixSheetId INTEGER, ProductId INTEGER, Quantity REAL, Unit TEXT, AreaVolume TEXT, EpaReg TEXT,
  Rei TEXT, IsLocalDelete INTEGER DEFAULT 0, IsDelete INTEGER DEFAULT 0);
CREATE TABLE SprayLog (
  SprayLogId INTEGER PRIMARY KEY AUTOINCREMENT, SprayLogName TEXT, SprayLogCreatedDate TEXT,
  StartTime TEXT, StopTime TEXT, LastStartTime TEXT, Intervals INTEGER DEFAULT 0,
  Duration INTEGER DEFAULT 0, Latitude REAL, Longitude REAL, WindDirection TEXT, WindSpeed TEXT,
  Temperature TEXT, Condition TEXT, Notes TEXT, MixSheetId INTEGER DEFAULT 0,
  MixSheetServerId INTEGER DEFAULT 0, MixingOrderId INTEGER DEFAULT 0,
  MixingOrderServerId INTEGER DEFAULT 0, ServerId INTEGER DEFAULT 0,
  IsDelete INTEGER DEFAULT 0, IsLocalDelete INTEGER DEFAULT 0, IsSync INTEGER DEFAULT 0);
