package app.glue;

public class AccessMarker {
}
