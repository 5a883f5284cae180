package cl.peltanex.alejandrob.gogps;

/**
 * A point kept in the history or the favourites: fecha holds epoch milliseconds as a decimal
 * string, as the adapters parse it.
 */
public class Ubicacion {

    private String nombre;
    private String descripcion;
    private double latitude;
    private double longitude;
    private String fecha;

    public Ubicacion(String nombre, String descripcion, double latitude, double longitude, String fecha) {
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fecha = fecha;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getFecha() {
        return fecha;
    }
}
