/*
 * Mutable record of one flight's status: route, flight number, terminals, and planned, expected
 * and actual start and end times, all as strings.
 */
package mitaza.entity;

public class FlightNews {
        public String from ;
        public String to ;
        public String flightNo;
        public String terminalStart;
        public String terminalEnd;
        public String planStart ;
        public String planEnd;
        public String expectedStart;
        public String expectedEnd ;
        public String actualStart ;
        public String actualEnd  ;
        public String status;
}
