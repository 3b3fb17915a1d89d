package stubserver;

/**
 * Stands for the file hosts' /uploads/ folders (PDF sheets, images): answers each file from
 * stubs/data/uploads/ (the same folder for every host), or 404 when it is not there.
 */
final class Uploads {

    private Uploads() {
    }

    static void register() {
        for (String host : new String[]{"mixtank.example", "products.example", "resources.example"}) {
            StubServer.route(host, "/uploads/", request -> StubServer.DATA.resolve(request.path.substring(1)));
        }
    }
}
