INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (1, 'Levante - Poniente', '1', 1, 1);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (2, 'Brillante - Campo de la Verdad', '2', 2, 1);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (3, 'Estación - Mezquita', '3', 3, 1);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (4, 'Circular Norte', 'C1', 4, 2);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (5, 'Circular Sur', 'C2', 5, 2);
