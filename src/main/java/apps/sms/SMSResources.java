package apps.sms;

/**
 * Resources of the SMS app that are data rather than resource file entries.
 */
interface SMSResources
{
    /**
     * WAP push content types and the service each one is handed to, {content type, service}.
     */
    static final String[][] kWSPContentTypeToServiceMappings = {
        { "application/vnd.wap.sic", "browser" },
        { "application/vnd.wap.slc", "browser" },
        { "application/vnd.wap.mms-message", "mms" },
    };
}
