package unnamed

/**
 * The kind of value a form field holds.
 */
enum class DataType {
    OBJECT,
    STRING,
    INTEGER,
    DOUBLE,
    BOOLEAN,
    EMAIL,
    GPS_POINT,
    GPS_POLYGON,
    IMAGE,
    ONEOF,
    ARRAY,
    NULL,
    NOT_IMPLEMENTED
}
