package com.alnoria.android.buscordoba.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.alnoria.android.buscordoba.comparators.DistanceComparator;
import com.alnoria.android.buscordoba.comparators.OrderComparator;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.model.Arrival;
import com.alnoria.android.buscordoba.model.BusEstimation;
import com.alnoria.util.AppLog;
import com.alnoria.util.ConnectivityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EstimationLoader extends AsyncTaskLoader<List<BusEstimation>> {

    private final static String tag = EstimationLoader.class.getSimpleName();

    // Namespace del web service SOAP
    private String namespace = "http://tempuri.org/";
    // URL del servicio SOAP
    private String endpoint = "http://isae.aucorsa.es/Public/PUBLICClient.svc";
    // Acción a ejecutar en el servicio SOAP
    private String methodName = "GetEstimationByNode";
    // Accion completa SOAP a ejecutar
    private String soapAction = "http://tempuri.org/IPUBLICClient/" + methodName;

    private List<BusEstimation> estimations;

    private int nodeId;
    private int sortMode;

    public EstimationLoader(Context context, int nodeId, int sortMode) {
        super(context);
        this.nodeId = nodeId;
        this.sortMode = sortMode;
    }

    /**
     * Extrae la información de las estimaciones de los autobuses y las almacena en una lista.
     *
     * @param result objeto resultante de invocar al servicio, debiendo éste contener la información
     *               de las distintas estimaciones para los autobuses
     * @return lista de las estimaciones de los autobuses de una parada específica
     */
    private List<BusEstimation> parseEstimations(SoapObject result) {
        List<BusEstimation> estimationList = new ArrayList<>(result.getPropertyCount());
        SoapObject busInfo;
        String line, firstVhDestino;
        Arrival arrivalFirst, arrivalSecond;
        SoapObject firstEstimation, secondEstimation;
        int distanceFirst, secondsFirst, distanceSecond, secondsSecond;

        for (int index = 0; index < result.getPropertyCount(); index++) {
            // Obtener información para un autobús
            busInfo = (SoapObject) result.getProperty(index);
            // Obtener la línea de esta estimación
            line = busInfo.getProperty("line").toString();

            // Obtener las dos estimaciones disponibles de llegada de autobuses
            firstEstimation = (SoapObject) busInfo.getProperty("vh_first");

            // Primera estimación disponible
            if (firstEstimation != null) {
                // Destino del primer autobús
                firstVhDestino = firstEstimation.getProperty("destino").toString();
                // Obtener información sobre el vehículo
                distanceFirst = Integer.valueOf(firstEstimation.getProperty("meters").toString());
                secondsFirst = Integer.valueOf(firstEstimation.getProperty("seconds").toString());
                arrivalFirst = new Arrival(secondsFirst, distanceFirst);
            } else {
                // No hay información sobre el siguiente autobús
                arrivalFirst = new Arrival(-1, -1);
                firstVhDestino = "";
            }

            // Segunda estimación disponible
            secondEstimation = (SoapObject) busInfo.getProperty("vh_second");
            if (secondEstimation != null) {
                // Destino del segundo autobús
                secondEstimation.getProperty("destino").toString();
                // Obtener información sobre el vehículo
                distanceSecond = Integer.valueOf(secondEstimation.getProperty("meters").toString());
                secondsSecond = Integer.valueOf(secondEstimation.getProperty("seconds").toString());
                arrivalSecond = new Arrival(secondsSecond, distanceSecond);
            } else {
                // No hay información sobre el siguiente autobús
                arrivalSecond = new Arrival(-1, -1);
            }

            estimationList.add(new BusEstimation(arrivalFirst, arrivalSecond,
                    line, firstVhDestino));
        }

        return estimationList;
    }

    private void clearEstimations(List<BusEstimation> estimations) {
        // Sin conexión la carga devuelve null
        if (estimations != null) {
            estimations.clear();
        }
    }

    public List<BusEstimation> queryEstimations() {
        List<BusEstimation> estimationList = null;
        if (ConnectivityUtil.isConnected(getContext())) {
            // Se crea la solicitud para invocar al servicio
            SoapObject request = new SoapObject(namespace, methodName);
            // Se añaden los parámetros necesarios para la petición (clave de la petición,
            // tipo y nodo)
            request.addProperty("crc", "YOUR_CRC_KEY");
            request.addProperty("tipo", 1);
            request.addProperty("nodo", nodeId);
            // Se crea el sobre de la petición del servicio SOAP, indicando en el
            // constructor la versión de SOAP
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            // Se crea objeto para el transporte HTTP, indicando la URL del servicio
            HttpTransportSE androidHttpTransport = new HttpTransportSE(endpoint);
            try {
                // Se invoca al servicio con la acción y el sobre SOAP indicados
                androidHttpTransport.call(soapAction, envelope);
                // Objeto con la respuesta del servicio web
                SoapObject result = (SoapObject) envelope.getResponse();
                estimationList = new ArrayList<>();
                // Se comprueba si el servicio devuelve estimaciones
                if (result != null) {
                    // Se obtiene dicha información y se devuelve
                    estimationList = parseEstimations(result);
                    if (sortMode == 2) {
                        Collections.sort(estimationList, new DistanceComparator());
                    } else {
                        // Obtener el número de orden de cada línea desde la base de datos
                        Cursor linesCursor = getContext().getContentResolver()
                                .query(BusCordobaContract.BusLines.contentUri,
                                        new String[]{"_id", "line_number", "order_number"}, null, null, null);

                        String lineNumber;
                        int orderNumber;
                        if (linesCursor.moveToFirst()) {
                            do {
                                lineNumber = linesCursor.getString(1);
                                orderNumber = linesCursor.getInt(2);

                                for (int index = 0; index < estimationList.size(); index++) {
                                    BusEstimation estimation = estimationList.get(index);
                                    // Establecer el número de orden de esta línea
                                    if (estimation.getLineNumber().equals(lineNumber)) {
                                        estimation.setOrderNumber(orderNumber);
                                    }
                                }
                            } while (linesCursor.moveToNext());
                        }
                        linesCursor.close();
                        // Ordenar lista por este número de orden
                        Collections.sort(estimationList, new OrderComparator());
                    }
                    Collections.sort(estimationList,
                            sortMode == 2 ? new DistanceComparator()
                                    : new OrderComparator());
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
        return estimationList;
    }

    public void setEstimations(List<BusEstimation> newEstimations) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            clearEstimations(newEstimations);
            return;
        }
        List<BusEstimation> oldEstimations = this.estimations;
        this.estimations = newEstimations;

        if (isStarted()) {
            super.deliverResult(newEstimations);
        }

        // At this point we can release the resources associated with 'oldEstimations'
        // if needed; now that the new result is delivered we know that it is no longer in use.
        if (oldEstimations != null && oldEstimations != newEstimations) {
            clearEstimations(oldEstimations);
        }
    }

    @Override
    public void deliverResult(List<BusEstimation> data) {
        setEstimations(data);
    }

    @Override
    public List<BusEstimation> loadInBackground() {
        return queryEstimations();
    }

    @Override
    public void onCanceled(List<BusEstimation> busEstimations) {
        cancelEstimations(busEstimations);
    }

    public void cancelEstimations(List<BusEstimation> busEstimations) {
        super.onCanceled(busEstimations);
        clearEstimations(busEstimations);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (estimations != null) {
            clearEstimations(estimations);
            estimations = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (estimations != null) {
            setEstimations(estimations);
        }
        if (takeContentChanged() || estimations == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }
}
