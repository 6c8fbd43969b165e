// Door keys, NFC cards, door devices, lamp poles and device batches for the replacement backend.
package backend;

class DoorApi {
    static void register(Backend b) {
    }
}
