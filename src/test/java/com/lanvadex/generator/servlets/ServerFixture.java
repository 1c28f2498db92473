package com.lanvadex.generator.servlets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.stream.Stream;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The web app as the container joins it, for a test class (use it as a {@code @ClassRule}): the
 * project's web.xml in a Jetty on loopback, with its InstallPath pointed at a copy of the
 * repository's install folder, less what a run of the program leaves there (logs, cache/,
 * admin/GenStats.log), in a temporary folder. Templates put into {@link #docRoot} are served at {@code /<name>.swt}.
 */
public class ServerFixture extends ExternalResource
{
    private final TemporaryFolder temp = new TemporaryFolder();
    private final Filter swtFilter;
    private Server server;

    /** The copy of the install folder. */
    public File install;
    /** The web app's document root. */
    public File docRoot;

    public ServerFixture()
    {
        this(null);
    }

    /** @param swtFilter a filter over the requests of {@code *.swt}, or null */
    public ServerFixture(Filter swtFilter)
    {
        this.swtFilter = swtFilter;
    }

    @Override
    protected void before() throws Throwable
    {
        temp.create();
        install = temp.newFolder("install");
        Path from = new File("install").toPath();
        try (Stream<Path> files = Files.walk(from))
        {
            for (Path p : (Iterable<Path>) files::iterator)
                if (!from.relativize(p).toString().matches("logs/.+|cache(/.*)?|admin/GenStats\\.log"))
                    Files.copy(p, install.toPath().resolve(from.relativize(p).toString()),
                               StandardCopyOption.REPLACE_EXISTING);
        }
        docRoot = temp.newFolder("docroot");

        // the tests' InstallPath, over the one in web.xml
        String param = "<init-param><param-name>InstallPath</param-name><param-value>"
                       + install.getAbsolutePath() + "</param-value></init-param>";
        File override = temp.newFile("override-web.xml");
        Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
            + "<servlet><servlet-name>FlashGenerator</servlet-name>" + param + "</servlet>"
            + "<servlet><servlet-name>GenAdmin</servlet-name>" + param + "</servlet>"
            + "</web-app>").getBytes(StandardCharsets.UTF_8));

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        WebAppContext app = new WebAppContext();
        app.setContextPath("/");
        app.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
        app.addOverrideDescriptor(override.getAbsolutePath());
        app.setResourceBase(docRoot.getAbsolutePath());
        app.setParentLoaderPriority(true);  // the classes the tests see
        if (swtFilter != null)
            app.addFilter(new FilterHolder(swtFilter), "*.swt", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(app);
        server.start();
    }

    @Override
    protected void after()
    {
        try
        {
            server.stop();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        temp.delete();
    }

    /** @return the server's address, such as {@code http://localhost:port}. */
    public String base()
    {
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Sends a GET for the path and query (starting with {@code /}). */
    public HttpURLConnection get(String pathAndQuery) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + pathAndQuery).openConnection();
        c.getResponseCode();
        return c;
    }

    /** @return the body of a response, an error's included. */
    public static byte[] body(HttpURLConnection c) throws IOException
    {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null)
        {
            in.transferTo(out);
            in.close();
        }
        return out.toByteArray();
    }
}
