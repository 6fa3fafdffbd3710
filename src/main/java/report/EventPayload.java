/*
 * Body of sendSentryEvent, which WebServicesTest expects to be sent as {}.
 */
package report;

public class EventPayload {
}
