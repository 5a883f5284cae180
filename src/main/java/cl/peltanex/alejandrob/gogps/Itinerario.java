package cl.peltanex.alejandrob.gogps;

import java.util.List;

/**
 * A saved route: its points in order, who saved it and when (epoch milliseconds as a decimal
 * string).
 */
public class Itinerario {

    private String descripcion;
    private String usuario;
    private String fecha;
    private List<Punto> puntos;

    public Itinerario(String descripcion, String usuario, String fecha, List<Punto> puntos) {
        this.descripcion = descripcion;
        this.usuario = usuario;
        this.fecha = fecha;
        this.puntos = puntos;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getFecha() {
        return fecha;
    }

    public List<Punto> getPuntos() {
        return puntos;
    }
}
