INSERT INTO type_of_lines (type_id, type_of_line) VALUES (1, 'Líneas urbanas');
INSERT INTO type_of_lines (type_id, type_of_line) VALUES (2, 'Líneas circulares');
