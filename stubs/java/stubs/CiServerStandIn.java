/*
 * Stand-in for a CI server with the build-monitor plugin (not part of the product): a Jenkins
 * ("PATH/youmonitor/api/...") or TeamCity ("PATH/guestAuth/app/youmonitor/...",
 * "PATH/httpAuth/app/youmonitor/...") server on localhost. The plugin serves the repository
 * protocol of the product's sharing server, so this drops the server's prefix and hands the request
 * to StandaloneRepositoryService. Every request is printed to stdout.
 *
 *   java -cp target/classes:target/lib/*:target/stub-classes stubs.CiServerStandIn PORT REPOSITORY_DIR...
 */
package stubs;

import com.alvero.http.HttpRequest;
import com.alvero.http.HttpResponse;
import com.alvero.youmonitor.repository2.StandaloneRepositoryService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

public final class CiServerStandIn extends StandaloneRepositoryService {
  private static final String[] PREFIXES = {"/youmonitor/api", "/guestAuth/app/youmonitor", "/httpAuth/app/youmonitor"};

  @Override
  public boolean route(HttpRequest request, HttpResponse response) throws IOException {
    String path = request.getPath();
    System.out.println("CI stand-in: " + request.method + " " + path);
    for (String prefix : PREFIXES) {
      // Paths under /httpAuth are served with no credential check, and the inner request carries
      // no headers, unlike the CI server it imitates, which requires HTTP authentication there.
      int i = path.indexOf(prefix);
      if (i >= 0) {
        String rest = path.substring(i + prefix.length());
        HttpRequest inner = new HttpRequest(request.method, URI.create(rest), request.params, new HashMap<String, String>(), request.body);
        return super.route(inner, response);
      }
    }
    return super.route(request, response);
  }

  public static void main(String[] args) {
    CiServerStandIn service = new CiServerStandIn();
    service.setPort(Integer.parseInt(args[0]));
    File[] dirs = new File[args.length - 1];
    for (int i = 1; i < args.length; i++) {
      dirs[i - 1] = new File(args[i]);
    }
    service.setRepositories(dirs);
    service.start();
  }
}
