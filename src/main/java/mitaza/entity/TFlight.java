/*
 * Mutable record of one flight offer: route, times, stop, flight number, airline, aircraft model,
 * date, price, discount, detail and confirm URLs, agency, taxes and change rule, all as strings.
 */
package mitaza.entity;

public class TFlight {
        public String from;
        public String to;
        public String start;
        public String end;
        public String stop;
        public String flightNo;
        public String airways;
        public String model;
        public String modelNo;
        public String date;
        public String price;
        public String discount;
        public String detailUrl;
        public String confirmUrl;
        public String agency;
        public String airtaxAndfuelTax;
        public String changRule;
}
