package com.alnoria.android.buscordoba.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.alnoria.android.buscordoba.model.VehiclePosition;
import com.alnoria.util.AppLog;
import com.alnoria.util.ConnectivityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.CoordinateTransform;
import org.osgeo.proj4j.CoordinateTransformFactory;
import org.osgeo.proj4j.ProjCoordinate;
import org.xmlpull.v1.XmlPullParserException;

public class VehicleLoader extends AsyncTaskLoader<List<VehiclePosition>> {

    private final static String tag = VehicleLoader.class.getSimpleName();

    // Namespace del web service SOAP
    private String namespace = "http://tempuri.org/";
    // URL del servicio SOAP
    private String endpoint = "http://isae.aucorsa.es/services/dinamica.asmx";
    // Acción a ejecutar en el servicio SOAP
    private String methodName = "GetVehiculos";
    // Accion completa SOAP a ejecutar
    private String soapAction = "http://tempuri.org/" + methodName;

    private List<VehiclePosition> vehicles;

    final CoordinateTransformFactory transformer = new CoordinateTransformFactory();
    // Factory utilizada para crear nuevos sistemas de coordenadas de referencia
    CRSFactory crsFactory = new CRSFactory();

    final String wgs84Params = "+title=long/lat:WGS84 +proj=longlat +datum=WGS84 +units=degrees";
    CoordinateReferenceSystem wgs84Crs = crsFactory.createFromParameters("WGS84", wgs84Params);

    final String utmParams =
            "+proj=utm +zone=30 +ellps=intl +towgs84=-87,-98,-121,0,0,0,0 +units=m +no_defs";
    CoordinateReferenceSystem utmCrs = crsFactory.createFromParameters("EPSG:23030", utmParams);

    private String lineNumber;

    public VehicleLoader(Context context, String lineNumber) {
        super(context);
        this.lineNumber = lineNumber;
    }

    /**
     * Extrae la información de las posiciones de los vehículos y los almacena en una lista.
     *
     * @param result objeto resultante de invocar al servicio, debiendo éste contener la información
     *               de las distintas posiciones de los autobuses
     * @return lista de posiciones de los autobuses de la línea solicitada
     */
    private List<VehiclePosition> parseVehicles(SoapObject result) {
        List<VehiclePosition> vehicleList = new ArrayList<>();
        SoapObject busInfo;
        for (int index = 0; index < result.getPropertyCount(); index++) {
            // Obtener información para un autobús
            busInfo = (SoapObject) result.getProperty(index);
            // Obtener información de la posición del autobús
            double y = Double.valueOf(((SoapPrimitive) busInfo.getProperty("ycoord")).toString());
            double x = Double.valueOf(((SoapPrimitive) busInfo.getProperty("xcoord")).toString());

            ProjCoordinate in, out;
            in = new ProjCoordinate(x, y);
            CoordinateTransform t = transformer.createTransform(utmCrs, wgs84Crs);
            out = new ProjCoordinate();
            t.transform(in, out);
            double lat = out.y;
            double lng = out.x;

            vehicleList.add(new VehiclePosition(lat, lng));
        }
        return vehicleList;
    }

    /**
     * Construye un diccionario de valores hash, correspondiendo cada uno a una línea específica.
     *
     * @return diccionario con los códigos hash de cada línea
     */
    private Map<String, String> buildLineHashes() {
        Map<String, String> lineHashes = new HashMap<>();
        lineHashes.put("01", "YOUR_LINE_01_HASH");
        lineHashes.put("02", "YOUR_LINE_02_HASH");
        lineHashes.put("03", "YOUR_LINE_03_HASH");
        lineHashes.put("04", "YOUR_LINE_04_HASH");
        lineHashes.put("05", "YOUR_LINE_05_HASH");
        lineHashes.put("06", "YOUR_LINE_06_HASH");
        lineHashes.put("07", "YOUR_LINE_07_HASH");
        lineHashes.put("08", "YOUR_LINE_08_HASH");
        lineHashes.put("09", "YOUR_LINE_09_HASH");
        lineHashes.put("10", "YOUR_LINE_10_HASH");
        lineHashes.put("11", "YOUR_LINE_11_HASH");
        lineHashes.put("12", "YOUR_LINE_12_HASH");
        lineHashes.put("13", "YOUR_LINE_13_HASH");
        lineHashes.put("14", "YOUR_LINE_14_HASH");
        lineHashes.put("C2", "YOUR_LINE_C2_HASH");
        return lineHashes;
    }

    public List<VehiclePosition> queryVehicles() {
        List<VehiclePosition> vehicleList = null;
        if (ConnectivityUtil.isConnected(getContext())) {
            Map<String, String> lineHashes = buildLineHashes();

            // Se crea la solicitud para invocar al servicio
            SoapObject request = new SoapObject(namespace, methodName);
            // Se añade el parámetro necesario para la petición (número de la línea de autobuses)
            request.addProperty("linea", lineNumber);
            // Se crea el sobre de la petición del servicio SOAP, indicando en el
            // constructor la versión de SOAP
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            // Se crea objeto para el transporte HTTP, indicando la URL del servicio
            HttpTransportSE httpTransport = new HttpTransportSE(endpoint);
            try {
                // Se invoca al servicio con la acción y el sobre SOAP indicados
                httpTransport.call(soapAction, envelope);
                // Objeto con la respuesta del servicio web
                SoapObject result = (SoapObject) envelope.getResponse();
                vehicleList = new ArrayList<>();
                // Se comprueba si el servicio devuelve vehículos
                if (result != null) {
                    // Se obtiene dicha información y se devuelve
                    vehicleList = parseVehicles(result);
                }
            } catch (HttpResponseException e) {
                AppLog.log(tag, "EXCEPCION: " + e.getMessage());
                EasyTracker.getInstance(getContext())
                        .send(MapBuilder.createException(new StandardExceptionParser(getContext(), null)
                                .getDescription(Thread.currentThread().getName(), e), false)
                                .build());
            } catch (IOException e) {
                AppLog.log(tag, "EXCEPCION: " + e.getMessage());
                EasyTracker.getInstance(getContext())
                        .send(MapBuilder.createException(new StandardExceptionParser(getContext(), null)
                                .getDescription(Thread.currentThread().getName(), e), false)
                                .build());
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                AppLog.log(tag, "excepcionxml");
                EasyTracker.getInstance(getContext())
                        .send(MapBuilder.createException(new StandardExceptionParser(getContext(), null)
                                .getDescription(Thread.currentThread().getName(), e), false)
                                .build());
                e.printStackTrace();
            }
        }
        return vehicleList;
    }

    public void setVehicles(List<VehiclePosition> newVehicles) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            clearVehicles(newVehicles);
            return;
        }
        List<VehiclePosition> oldVehicles = this.vehicles;
        this.vehicles = newVehicles;

        if (isStarted()) {
            super.deliverResult(newVehicles);
        }

        // At this point we can release the resources associated with 'oldVehicles'
        // if needed; now that the new result is delivered we know that it is no longer in use.
        if (oldVehicles != null && oldVehicles != newVehicles) {
            clearVehicles(oldVehicles);
        }
    }

    private void clearVehicles(List<VehiclePosition> vehicles) {
        // Sin conexión la carga devuelve null
        if (vehicles != null) {
            vehicles.clear();
        }
    }

    @Override
    public void deliverResult(List<VehiclePosition> data) {
        setVehicles(data);
    }

    @Override
    public List<VehiclePosition> loadInBackground() {
        return queryVehicles();
    }

    @Override
    public void onCanceled(List<VehiclePosition> vehiclePositions) {
        cancelVehicles(vehiclePositions);
    }

    public void cancelVehicles(List<VehiclePosition> busPositions) {
        super.onCanceled(busPositions);
        clearVehicles(busPositions);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (vehicles != null) {
            clearVehicles(vehicles);
            vehicles = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (vehicles != null) {
            setVehicles(vehicles);
        }
        if (takeContentChanged() || vehicles == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }
}
