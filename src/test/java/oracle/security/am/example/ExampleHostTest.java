/*
 * Starts the example host with its shipped configuration and checks a login over HTTP. The first
 * post pauses with the form fields and the login page URL. A post with an empty password gets a
 * mandatory-field response. A post with only the password completes the step, and the username is
 * still known from the earlier post. A cookie-keeping client keeps one HTTP session across the
 * posts.
 */
package oracle.security.am.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.security.am.plugin.internal.OSGIPluginService;

/**
 * Drives the example host over HTTP with its shipped configuration.
 */
class ExampleHostTest
{
  static Server server;

  @BeforeAll
  static void startHost() throws Exception
  {
    // Set before the host starts, so that it reads the example configuration.
    System.setProperty("oam.config.file", "example/config.json");
    // Port 0 lets the server pick a free port, and post reads the real port from the first
    // connector.
    server = ExampleHost.start(0);
  }

  @AfterAll
  static void stopHost() throws Exception
  {
    server.stop();
    OSGIPluginService.getInstance().stop();
  }

  /** Posts the form to the module, in one HTTP session per client. */
  static HttpResponse<String> post(HttpClient client, String module, String form) throws Exception
  {
    int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/login/" + module))
        .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build();
    return client.send(request, HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void loginPausesForTheFormAndResumesTheSameStep() throws Exception
  {
    // The cookie manager sends back the session cookie from earlier responses, so all three posts
    // belong to one login.
    HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    HttpResponse<String> first = post(client, "Collect", "");
    assertEquals(200, first.statusCode());
    assertTrue(first.body().startsWith("PAUSE collect"), first.body());
    assertTrue(first.body().contains("field KEY_USERNAME \"User Name\" text 1"), first.body());
    assertTrue(first.body().contains("url /pages/login.html"), first.body());

    // A username with an empty password gets a response naming the missing value instead of
    // success.
    HttpResponse<String> second = post(client, "Collect", "KEY_USERNAME=alice&KEY_PASSWORD=");
    assertTrue(second.body().contains("response MissingCredParamValue = Password is mandatory."), second.body());

    // Only the password is posted here, yet the credentials include alice from the previous post.
    // The password is shown masked.
    HttpResponse<String> third = post(client, "Collect", "KEY_PASSWORD=pw");
    assertEquals(200, third.statusCode());
    assertTrue(third.body().startsWith("SUCCESS collect"), third.body());
    assertTrue(third.body().contains("credential KEY_USERNAME = alice"), third.body());
    assertTrue(third.body().contains("credential KEY_PASSWORD = ******"), third.body());

    HttpResponse<String> unknown = post(client, "NoSuchModule", "");
    assertEquals(404, unknown.statusCode());
  }
}
