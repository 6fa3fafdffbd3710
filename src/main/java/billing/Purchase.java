package billing;

public class Purchase {
    public final String originalJson;
    public final String signature;

    Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
