/*
 * Collects app-wide values: four mutable static ints, two HTML-formatted Italian texts, two script
 * endpoints that return layer lists, and the JSON key names that go with them.
 */
package com.blogspot.sytarex.mobilemap.utils;

public class Constants {

    /**
     * These four fields are not final and start at 0 until some code assigns them, and any class
     * can change them.
     */
    public static int EXIT_CODE;
    public static int CONNECTIVITY;
    public static int DISCLAIMER;
    public static int SERVER_DOWN;
    
    /**
     * The text contains HTML tags, including anchors and a mailto link, so it needs an HTML-aware
     * view to render as links.
     */
    public static final String ABOUT_MESSAGE =
            "<b>MobileMap Sicilia</b> è sviluppato da " +
            "Mapworks. Visita il " +
            "<a href=\"http://www.mapworks.example\">sito web</a> " +
            "di Mapworks oppure contattaci all'indirizzo " +
            "<a href='mailto:contact@mapworks.example?subject=Email from " +
            "MobileMap Sicilia&cc=dev1@mapworks.example,dev2@mapworks.example'>" +
            "contact@mapworks.example</a>.";
    
    public static final String DISCLAIMER_MESSAGE =
            "<b>MobileMap Sicilia</b> è un servizio di consultazione " +
            "di cartografie WMS fornite dal nodo SITR della Regione Siciliana. " +
            "Si rimanda al seguente <a href=\"http://www.sitr.regione.sicilia.it/geoportale/it/Home/ServiceCatalog#\">link</a> " +
            "per i metadati e le condizioni di consultazione.";
    
    // Script URLS
    public static final String URL_GET_BASELAYERS = "http://www.mapworks.example/mobilemap-sicilia-nojq/get_baselayers.php";
    /**
     * Both endpoints use plain http and sit under the same path prefix.
     */
    public static final String URL_GET_OVERLAYS = "http://www.mapworks.example/mobilemap-sicilia-nojq/get_overlays.php";

    // JSON tags
    public static final String TAG_SUCCESS = "success";
    /**
     * The id and name tags hold the same strings for base layers and overlays, so entries of both
     * lists are read with identical keys.
     */
    public static final String TAG_BASE_LAYERS = "baselayers";
    public static final String TAG_BASE_LAYER_ID = "id";
    public static final String TAG_BASE_LAYER_NOME = "nome";
    public static final String TAG_OVERLAYS = "overlays";
    public static final String TAG_OVERLAY_ID = "id";
    public static final String TAG_OVERLAY_NOME = "nome";
}
