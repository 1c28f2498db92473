/*
 * Holds the servlet request, response and context, a FlashEnvironment and two Hashtables for one
 * generation pass, as plain get/set pairs. Every field starts null and stays null until its setter
 * is called, so each getter may return null.
 */
package com.lanvadex.generator.utils;

import com.lanvadex.generator.app.FlashEnvironment;

import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GenInfo
{

    private FlashEnvironment    environment     = null;
    private HttpServletRequest  requestBuffer   = null;
    private HttpServletResponse responseBuffer  = null;
    private ServletContext      servletContext  = null;
    /**
     * Raw Hashtables: the key and value types are not fixed here, so callers must cast what they
     * read out.
     */
    private Hashtable           genParams       = null;
    private Hashtable           urlArgs         = null;

    /**
     * Assigns null to each field, the same values the field initialisers already give.
     */
    public GenInfo()
    {
        environment    = null;
        requestBuffer  = null;
        responseBuffer = null;
        servletContext = null;
        genParams      = null;
        urlArgs        = null;
    }

    public FlashEnvironment getEnvironment()
    {
        return environment;
    }

    public Hashtable getGenParams()
    {
        return genParams;
    }

    public HttpServletRequest getRequestBuffer()
    {
        return requestBuffer;
    }

    public HttpServletResponse getResponseBuffer()
    {
        return responseBuffer;
    }

    public ServletContext getServletContext()
    {
        return servletContext;
    }

    public Hashtable getUrlArgs()
    {
        return urlArgs;
    }

    /**
     * Each setter stores the reference as given, with no copy. Each getter returns that same
     * reference, so a change made through one holder is seen by every other.
     */
    public void setEnvironment(FlashEnvironment environment)
    {
        this.environment = environment;
    }

    public void setGenParams(Hashtable genParams)
    {
        this.genParams = genParams;
    }

    public void setRequestBuffer(HttpServletRequest requestBuffer)
    {
        this.requestBuffer = requestBuffer;
    }

    public void setResponseBuffer(HttpServletResponse responseBuffer)
    {
        this.responseBuffer = responseBuffer;
    }

    public void setServletContext(ServletContext servletContext)
    {
        this.servletContext = servletContext;
    }

    public void setUrlArgs(Hashtable urlArgs)
    {
        this.urlArgs = urlArgs;
    }
}
